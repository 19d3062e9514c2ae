/*
 * Gathers the Ingredient parcelables from the intent into a list and passes them to
 * Search.searchRecipesByIngredients. The recipe list it gets back goes to the fragment declared in
 * the layout.
 */
package com.ixrinex.cookmaster.activities;

import android.os.Bundle;
import android.os.Parcelable;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.fragments.RecipesAfterSearchFragment;
import com.ixrinex.cookmaster.models.Ingredient;
import com.ixrinex.cookmaster.models.Recipe;
import com.ixrinex.cookmaster.utils.Search;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the recipes that hold every ingredient of the "ingredients" extra.
 */
public class RecipesAfterSearchActivity extends ContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipes_after_search);
        setActionBarTitle("Результаты поиска");

        final RecipesAfterSearchFragment fragment = (RecipesAfterSearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.recipes_after_search_fragment);

        List<Ingredient> ingredients = new ArrayList<>();
        // The extra must be present, since the loop reads it with no null check. Each element must
        // be an Ingredient for the cast to succeed.
        for (Parcelable ingredient : getIntent().getParcelableArrayExtra("ingredients")) {
            ingredients.add((Ingredient) ingredient);
        }

        Search.searchRecipesByIngredients(this, ingredients, new Recipe.Callback() {
            @Override
            public void onRecipesReceived(List<Recipe> recipes) {
                // When the request fails, Search delivers null here, and it reaches displayRecipes
                // unchanged.
                fragment.displayRecipes(recipes);
            }

            // The search only ever reports lists, so this single-recipe callback has nothing to
            // do.
            @Override
            public void onRecipeReceived(Recipe recipe) {
            }
        });

        // The progress indicator is switched off at once, before the search reply arrives.
        setSupportProgressBarIndeterminateVisibility(false);
    }
}
