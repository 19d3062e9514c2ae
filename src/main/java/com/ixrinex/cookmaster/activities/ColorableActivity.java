/*
 * Base screen that requests the indeterminate progress feature, paints a white window background
 * and locks to portrait when the portrait_only resource is true. It also registers itself with
 * AppColorHelper so that changeColor can recolor its action bar.
 */
package com.ixrinex.cookmaster.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.utils.AppColorHelper;

@SuppressLint("Registered")
public class ColorableActivity extends ActionBarActivity implements AppColorHelper.Colorable {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is set, so this comes before any
        // subclass layout call.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(android.R.color.white));

        if(getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AppColorHelper.addColorable(this);
    }

    @Override
    public void changeColor(int color) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The title flag ends up off, which leaves the custom view as the only visible title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The custom view must be a TextView. The default bar color keeps the themed title color,
        // and any other color gets white text.
        if (color == getResources().getColor(R.color.actionbar_background)) {
            ((TextView) getSupportActionBar().getCustomView()).setTextColor(getResources().getColor(R.color.actionbar_title_text));
        } else {
            ((TextView) getSupportActionBar().getCustomView()).setTextColor(getResources().getColor(android.R.color.white));
        }
    }
}
