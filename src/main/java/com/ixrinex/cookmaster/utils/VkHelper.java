/*
 * Shares a post through VK's web share page by passing the page address to the shared helper,
 * which builds the link and opens it.
 */
package com.ixrinex.cookmaster.utils;

import android.app.Activity;

/**
 * Shares a post on VK through its web share page.
 */
public class VkHelper extends WebShareHelper {

    public VkHelper(Activity activity, String post, String recipeId) {
        super(activity, post, recipeId);
    }

    public void shareVK() {
        share("https://vk.com/share.php");
    }
}
