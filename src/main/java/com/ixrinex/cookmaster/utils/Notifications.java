/*
 * Builds and posts the app's notifications through one cached NotificationManager. Recipe
 * notifications open RecipeActivity with the recipe id. They use lastId as both the PendingIntent
 * request code and the notification id, then advance it, so each stays separate and keeps its own
 * recipe id. The timer-end notification uses a fixed id, which lets a new one replace the old and
 * removeTimerEndNotification cancel it. It also plays a sound.
 */
package com.ixrinex.cookmaster.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.MainActivity;
import com.ixrinex.cookmaster.activities.RecipeActivity;

public class Notifications
{
    private static NotificationManager manager;
    /**
     * Fixed so that a second timer-end notification replaces the first instead of stacking, and so
     * cancel can find it.
     */
    private static final int timerEndNotificationId = -1;
    /**
     * Static and not saved anywhere, so numbering starts again from 0 when the process restarts.
     */
    private static int lastId = 0;

    private static NotificationManager getNotificationManager(Context context)
    {
        // The manager is taken from the first context passed in and reused for all later calls.
        if (manager == null)
        {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    private static NotificationCompat.Builder createTimerEndedNotification(Context context, String title, String text)
    {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_timer_ended)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text);
    }

    private static NotificationCompat.Builder createNotification(Context context, String title, String text)
    {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_hat)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text);
    }

    public static void newRecipeNotification(Context context, String recipeId, String recipeName)
    {
        NotificationCompat.Builder builder = createNotification(context, "Появился новый рецепт!", recipeName);

        Intent resultIntent = new Intent(context, RecipeActivity.class);
        resultIntent.putExtra("recipeId", recipeId);

        // With lastId 3, the PendingIntent uses request code 3 and the notification id 3, then
        // lastId becomes 4. Distinct request codes keep FLAG_UPDATE_CURRENT from overwriting an
        // earlier notification's recipe id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, lastId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        getNotificationManager(context).notify(lastId++, builder.build());
    }

    public static void newRecipeAdvisedNotification(Context context, String recipeId, String recipeName)
    {
        NotificationCompat.Builder builder = createNotification(context, "Вам порекомендовали рецепт!", recipeName);

        Intent resultIntent = new Intent(context, RecipeActivity.class);
        resultIntent.putExtra("recipeId", recipeId);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, lastId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        getNotificationManager(context).notify(lastId++, builder.build());
    }

    public static void showNewNotification(Context context, String title, String text)
    {
        NotificationCompat.Builder builder = createTimerEndedNotification(context, title, text);

        Intent resultIntent = new Intent(context, MainActivity.class);

        // Both MainActivity intents share request code 0; they carry no extras, so reusing one
        // PendingIntent changes nothing.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        getNotificationManager(context).notify(lastId++, builder.build());
    }

    public static void showTimerEndNotification(Context context)
    {
        NotificationCompat.Builder builder = createTimerEndedNotification(context, "Таймер окончен", "");

        Intent resultIntent = new Intent(context, MainActivity.class);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        // The sound is played here directly; the builder only sets the default vibration.
        Utils.playSound(context);

        getNotificationManager(context).notify(timerEndNotificationId, builder.build());
    }

    public static void removeTimerEndNotification(Context context)
    {
        getNotificationManager(context).cancel(timerEndNotificationId);
    }
}
