/*
 * Shows the favorites fragment under an up-enabled action bar and lets that fragment refresh its
 * menu icons at creation and on each color change.
 */
package com.ixrinex.cookmaster.activities;

import android.os.Bundle;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.fragments.FavoritesFragment;

public class FavoritesActivity extends ContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle("Избранные");

        FavoritesFragment fragment = ((FavoritesFragment) getSupportFragmentManager().findFragmentById(R.id.favorites_fragment));
        fragment.changeActionBarMenuIcons();

        setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void changeColor(int color) {
        super.changeColor(color);
        FavoritesFragment fragment = ((FavoritesFragment)getSupportFragmentManager().findFragmentById(R.id.favorites_fragment));
        if (fragment != null) {
            fragment.changeActionBarMenuIcons();
        }
    }

    /**
     * When the fragment exists, it decides what Back does and the activity never calls super.
     * Finishing and ContainerActivity's keyboard hiding therefore happen only when no fragment is
     * found. The Up button also ends up here through ContainerActivity.
     */
    @Override
    public void onBackPressed() {
        FavoritesFragment fragment = ((FavoritesFragment)getSupportFragmentManager().findFragmentById(R.id.favorites_fragment));
        if (fragment != null) {
            fragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
