/*
 * Reads the recipe id and name from the intent and builds one post text naming the recipe. A
 * shared click listener routes each of the three buttons to its network's helper. The outcome
 * comes back through success or fail. FacebookHelper is built with the saved state and also needs
 * the results forwarded from onActivityResult.
 */
package com.ixrinex.cookmaster.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.models.Recipe;
import com.ixrinex.cookmaster.utils.FacebookHelper;
import com.ixrinex.cookmaster.utils.OkHelper;
import com.ixrinex.cookmaster.utils.Utils;
import com.ixrinex.cookmaster.utils.VkHelper;

/**
 * Shown instead of a paid recipe that is still locked ("recipeId", "recipeName"). A share that
 * reports success unlocks the recipe and opens it; nothing else does.
 */
public class ShareActivity extends ContainerActivity implements FacebookHelper.ShareListener {
    private FacebookHelper facebookHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        final String recipeName = getIntent().getStringExtra("recipeName");
        final String recipeId = getIntent().getStringExtra("recipeId");
        setActionBarTitle(recipeName);

        facebookHelper = new FacebookHelper(this, savedInstanceState, null);

        final String post = "Я готовлю " + recipeName + " с помощью программы Cook Master.";
        View.OnClickListener shareListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first: when offline, only the connection_error toast
                // appears and no helper is created.
                if (!Utils.isOnline(ShareActivity.this)) {
                    Toast.makeText(ShareActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                } else if (v.getId() == R.id.shareOkButton) {
                    new OkHelper(ShareActivity.this, post, recipeId).shareOk();
                } else if (v.getId() == R.id.shareFbButton) {
                    facebookHelper.shareLink(post, recipeId);
                } else {
                    new VkHelper(ShareActivity.this, post, recipeId).shareVK();
                }
            }
        };
        findViewById(R.id.shareOkButton).setOnClickListener(shareListener);
        findViewById(R.id.shareFbButton).setOnClickListener(shareListener);
        findViewById(R.id.shareVkButton).setOnClickListener(shareListener);

        setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded after super, whatever the request code, and FacebookHelper
        // decides which ones are its own.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void success(String recipeId) {
        // The recipe is unlocked before RecipeActivity starts, so it opens unlocked. finish then
        // removes this screen, so Back from the recipe does not return to the share offer.
        Recipe.setUnlockedById(this, recipeId);
        Intent intent = new Intent(this, RecipeActivity.class);
        intent.putExtra("recipeId", recipeId);
        startActivity(intent);
        finish();
    }

    @Override
    public void fail(String recipeId) {
        // The screen stays open after a failure so another network can be tried.
        Toast.makeText(this, "Не удалось поделиться рецептом", Toast.LENGTH_SHORT).show();
    }
}
