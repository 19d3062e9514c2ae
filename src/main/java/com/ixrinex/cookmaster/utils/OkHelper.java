/*
 * Adds nothing to WebShareHelper except the share URL passed to its share method.
 */
package com.ixrinex.cookmaster.utils;

import android.app.Activity;

/**
 * Shares a post on Odnoklassniki through its web share page.
 */
public class OkHelper extends WebShareHelper {

    public OkHelper(Activity activity, String post, String recipeId) {
        super(activity, post, recipeId);
    }

    public void shareOk() {
        share("https://connect.ok.ru/offer");
    }
}
