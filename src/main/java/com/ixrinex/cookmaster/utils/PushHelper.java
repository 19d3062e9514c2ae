/*
 * register runs GCM registration on a background thread, then, back on the main thread, posts the
 * token and the platform name to ApiManager.GCM_SUBCSCRIBE. A registration IOException is printed
 * and yields null, which skips the post.
 */
package com.ixrinex.cookmaster.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.koushikdutta.ion.Ion;

import java.io.IOException;

/**
 * Registers the device for push messages and hands the token to the recipe server.
 */
public class PushHelper {
    // The project number of the push sender.
    private static final String SENDER_ID = "000000000000";

    public static void register(final Activity activity) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(activity).register(SENDER_ID);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                if (token != null) {
                    // The request is sent without a callback, so nothing here reads its reply or
                    // any error.
                    Ion.with(activity).load(ApiManager.GCM_SUBCSCRIBE)
                            .addHeader("Accept", "application/json")
                            .setBodyParameter("Platform", "android")
                            .setBodyParameter("Token", token)
                            .asJsonObject();
                }
            }
        }.execute();
    }
}
