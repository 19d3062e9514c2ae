/*
 * Simulates incoming push broadcasts and checks the notifications they leave, read from
 * Robolectric's shadow NotificationManager. push builds and delivers the broadcast, then idles the
 * main looper so the receiver has run before notifications() is read. Each message carries a type,
 * a recipe id and a _nid. The tests check the title for each type, the recipe each notification
 * opens, that a repeated message is not shown twice, and that a send_error message shows nothing.
 */
package com.ixrinex.cookmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixrinex.cookmaster.activities.RecipeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push messages (the registration at the start is in MainActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Also drops the notification manager cached from an earlier test's application, so its
        // notifications are not counted here.
        Robo.freshApp();
        context = RuntimeEnvironment.getApplication();
    }

    private void push(String messageType, String type, String recipeId, String nid) {
        // Sent with the push receive action and the app's package as category, so the app's own
        // receiver takes it like a delivered message.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(context.getPackageName())
                .putExtra("Type", type)
                .putExtra("Recipe", recipeId)
                .putExtra("_nid", nid);
        // Left out entirely when null, as on an ordinary data message; only
        // aSendErrorNotifiesNothing sets it.
        if (messageType != null) {
            intent.putExtra("message_type", messageType);
        }
        context.sendBroadcast(intent);
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNewRecipeMessageNotifiesOnceAndOpensTheRecipe() {
        push(null, "RecipeCreate", "r3", "n1");

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Появился новый рецепт!", shadowOf(notification).getContentTitle());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RecipeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("r3", opens.getStringExtra("recipeId"));

        // The same type, recipe and _nid a second time must not add a notification, so the count
        // stays 1.
        push(null, "RecipeCreate", "r3", "n1");
        assertEquals(1, notifications().size());

        push(null, "RecipeAdvise", "r5", "n2");
        assertEquals(2, notifications().size());
        assertEquals("Вам порекомендовали рецепт!", shadowOf(notifications().get(1)).getContentTitle());
        assertEquals("r5", shadowOf(notifications().get(1).contentIntent).getSavedIntent().getStringExtra("recipeId"));
        // the first notification still opens its own recipe
        assertEquals("r3", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("recipeId"));
    }

    @Test
    public void aSendErrorNotifiesNothing() {
        // The payload matches a real recipe message, so the zero count comes from message_type
        // alone.
        push("send_error", "RecipeCreate", "r3", "n3");
        assertEquals(0, notifications().size());
    }
}
