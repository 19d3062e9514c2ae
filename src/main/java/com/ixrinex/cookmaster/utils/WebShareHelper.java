/*
 * Builds a share link from a network's share page address, the fixed store link and the post text,
 * then asks the system to open it with a view intent. Subclasses only choose the page address. The
 * activity and post given to the constructor are kept for the share call.
 */
package com.ixrinex.cookmaster.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a social network's public web share page for a post about the app. The networks' own
 * sign-in is not part of the app, so such a share never reports back and never unlocks a recipe.
 */
abstract class WebShareHelper {
    private static final String APP_LINK = "https://play.google.com/store/apps/details?id=com.ixrinex.cookmasterlite";

    private Activity activity;
    private String post;

    /**
     * The recipe id is not used: a web share gives no answer to unlock the recipe with.
     */
    WebShareHelper(Activity activity, String post, String recipeId) {
        this.activity = activity;
        this.post = post;
    }

    /**
     * Both share pages take the link as "url" and the text as "title".
     */
    void share(String shareUrl) {
        // appendQueryParameter encodes each value, so post text with spaces or Cyrillic letters
        // reaches the share page intact in the query.
        Uri uri = Uri.parse(shareUrl).buildUpon()
                .appendQueryParameter("url", APP_LINK)
                .appendQueryParameter("title", post)
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
