/*
 * Static helpers for image loading, connectivity, keyboard hiding and sound. The only shared state
 * is AnimateFirstDisplayListener's static record of URLs already faded in, which spans every
 * listener instance in the process.
 */
package com.ixrinex.cookmaster.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Utils {

    /**
     * Configuration for the shared ImageLoader: memory and disk caches with the default display
     * options.
     */
    public static ImageLoaderConfiguration initImageLoader(Context context) {
        // The application context is used because the singleton loader keeps this configuration
        // for the life of the process.
        return new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(initImageLoaderOptions())
                .build();
    }

    public static DisplayImageOptions initImageLoaderOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    /**
     * Fades an image in the first time its URL is shown.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * NotesForRecipesAdapter creates a new listener on every bind, so only a static list lets
         * each URL fade in just once.
         */
        private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load with a null bitmap is not recorded, so a later successful load of that
            // URL still fades in.
            if (loadedImage != null && !displayedImages.contains(imageUri)) {
                FadeInBitmapDisplayer.animate((ImageView) view, 500);
                displayedImages.add(imageUri);
            }
        }
    }

    public static boolean isOnline(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When no view has focus there is no window token to use, so nothing is hidden.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardWithEditText(Activity activity, EditText... editTexts) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (EditText editText : editTexts) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Plays the default notification sound. A timer may end while no activity is attached, and
     * then there is no context to play it with.
     */
    public static void playSound(Context context) {
        if (context != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // getRingtone returns null when the default sound cannot be resolved, so the sound is
            // skipped.
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }
}
