/*
 * Loads a recipe by the id in the intent's recipeId extra and shows it in the recipe fragment when
 * the lookup's callback answers. A missing or empty recipe closes the screen with a message. A
 * paid recipe that is not unlocked goes to ShareActivity with its id and name instead. Color
 * changes reach the fragment only while it is attached.
 */
package com.ixrinex.cookmaster.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.fragments.RecipeFragment;
import com.ixrinex.cookmaster.models.Recipe;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class RecipeActivity extends ContainerActivity {
    private RecipeFragment fragment;
    private ProgressBar progressBar;

    private InterstitialAd ad;
    private static boolean showGoogleAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recipe);

        progressBar = (ProgressBar) findViewById(R.id.recipe_activity_progress_bar);

        // Runs only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            setUpAd();
        }
        setActionBarTitle("Рецепт");

        fragment = (RecipeFragment) getSupportFragmentManager().findFragmentById(R.id.recipe_fragment);

        getRecipe(getIntent().getStringExtra("recipeId"));
    }

    private void getRecipe(final String recipeId) {
        Recipe.getRecipeById(RecipeActivity.this, recipeId, new Recipe.Callback() {
            @Override
            public void onRecipeReceived(final Recipe recipe) {
                // Both loading indicators are hidden before the finishing check, so they clear in
                // every case.
                setSupportProgressBarIndeterminateVisibility(false);
                progressBar.setVisibility(View.GONE);
                if (isFinishing()) {
                    return;
                }
                // A recipe counts as unavailable when it has no cooking steps and zero minutes.
                // For example, no steps with 15 minutes is still displayed.
                if (recipe == null || (recipe.getCookingSteps().size() == 0 && recipe.getMinutesToCook() == 0)) {
                    Toast.makeText(RecipeActivity.this, getString(R.string.recipe_not_available), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // Paid, locked recipes never reach the fragment: this screen opens ShareActivity
                // and closes itself.
                if (recipe.isWithAdditionalCharge()) {
                    if (recipe.isUnlocked()) {
                        if (fragment != null) {
                            fragment.displayRecipe(recipe);
                        }
                    } else {
                        Intent intent = new Intent(RecipeActivity.this, ShareActivity.class);
                        intent.putExtra("recipeId", recipeId);
                        intent.putExtra("recipeName", recipe.getTitle());
                        startActivity(intent);
                        finish();
                    }
                } else {
                    if (fragment != null) {
                        fragment.displayRecipe(recipe);
                    }
                }
            }

            // This screen ignores the list callback.
            @Override
            public void onRecipesReceived(List<Recipe> recipes) {
            }
        });
    }

    private void setUpAd() {
        // ads are disabled
    }

    /**
     * Loads an interstitial and shows it from onAdLoaded unless the activity is finishing by then.
     */
    private void showGoogleAd() {
        // Create the interstitial
        ad = new InterstitialAd(RecipeActivity.this);
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Create ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial
        ad.loadAd(adRequest);

        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (!isFinishing()) {
                    ad.show();
                }
            }
        });
    }


    @Override
    public void changeColor(int color) {
        super.changeColor(color);
        // isAdded skips the call while the fragment is not attached to this activity.
        if (fragment != null && fragment.isAdded()) {
            fragment.changeColor(color);
        }

    }
}
