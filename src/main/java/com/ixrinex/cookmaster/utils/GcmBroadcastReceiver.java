/*
 * Receives push messages from Google Cloud Messaging. Send-error and deleted messages are only
 * logged. Other messages go to handleIntent, which drops a message whose "_nid" is empty or equals
 * the last id stored. For a new id it stores the id and posts a recipe notification for the two
 * known types. The broadcast result is set to RESULT_OK in every case.
 */
package com.ixrinex.cookmaster.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends BroadcastReceiver
{
    public static final String RECIPE_ADVISE = "RecipeAdvise";
    public static final String RECIPE_CREATE = "RecipeCreate";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);

        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
        {
            if (intent.getExtras() != null)
            {
                Log.e("notificationpush", intent.getExtras().toString());
                Log.e("notificationpush", intent.getExtras().toString());
            }
        }
        else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
        {
            if (intent.getExtras() != null)
            {
                Log.e("notificationpush", intent.getExtras().toString());
            }
        }
        else
        {
            handleIntent(context, intent);
        }
        setResultCode(Activity.RESULT_OK);
    }

    private void handleIntent(Context context, Intent intent)
    {
        if (intent.getExtras() != null)
        {
            Bundle extras = intent.getExtras();
            Log.d("Notification extras", extras.toString());

            String _nid = extras.getString("_nid");

            // Only the last id is kept: stored "7" then incoming "7" is skipped, incoming "8" is
            // shown and stored; ids arriving as A, B, A would all be shown.
            if (isNotificationNew(context, _nid))
            {
                // The id is saved before the type is checked, so a message with an unknown type
                // still marks its id as seen without showing anything.
                saveNewNotificationId(context, _nid);

                String recipeId = extras.getString("Recipe");
                String type = extras.getString("Type");
                Log.d("Notification", "type: " + type);

                if (RECIPE_ADVISE.equals(type))
                {
                    // An empty name is passed, so the notification has a title but no body text.
                    Notifications.newRecipeAdvisedNotification(context, recipeId, "");
                }
                else if (RECIPE_CREATE.equals(type))
                {
                    Notifications.newRecipeNotification(context, recipeId, "");
                }
            }
        }
    }

    private void saveNewNotificationId(Context context, String nid)
    {
        if (!TextUtils.isEmpty(nid))
        {
            SharedPreferences preferences = context.getSharedPreferences("NOTIFICATION_PREFS", Context.MODE_PRIVATE);
            preferences.edit().putString("_nid", nid).commit();
        }
    }

    private boolean isNotificationNew(Context context, String newId)
    {
        // A missing or empty id returns false, so messages without "_nid" never produce a
        // notification.
        if (!TextUtils.isEmpty(newId))
        {
            SharedPreferences preferences = context.getSharedPreferences("NOTIFICATION_PREFS", Context.MODE_PRIVATE);
            String oldId = preferences.getString("_nid", "");
            return !newId.equals(oldId);
        }
        return false;
    }
}
