/*
 * Base for the secondary screens. It builds an action bar whose title is a custom TextView in the
 * bundled Lobster font and turns the home icon into an up button that acts like Back. The soft
 * keyboard is hidden after each back press. Subclasses call super.onCreate, then set their own
 * layout and title.
 */
package com.ixrinex.cookmaster.activities;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.utils.Utils;

@SuppressLint("Registered")
public class ContainerActivity extends ColorableActivity {
    private TextView actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses set their own layout afterwards, and that layout replaces this one.
        setContentView(R.layout.activity_container);
        setUpActionBar();
        setSupportProgressBarIndeterminateVisibility(false);
    }

    private void setUpActionBar() {
        Typeface lobster = Typeface.createFromAsset(getAssets(), "fonts/lobster.ttf");
        actionBarTitle = new TextView(this);
        actionBarTitle.setTypeface(lobster);
        actionBarTitle.setTextSize(22);
        actionBarTitle.setTextColor(getResources().getColor(R.color.actionbar_title_text));
        actionBarTitle.setGravity(Gravity.CENTER_VERTICAL);
        actionBarTitle.setPadding(30, 0, 0, 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarTitle);
    }

    /**
     * Valid only after onCreate has built the title view; before that the field is null.
     */
    void setActionBarTitle(String title) {
        actionBarTitle.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard after the default back handling has run.
        super.onBackPressed();
        Utils.hideKeyboard(this);
    }
}
