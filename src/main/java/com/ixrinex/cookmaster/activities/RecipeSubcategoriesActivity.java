/*
 * Both fragments come from the layout, and onCreate finds them by id. On a single-pane screen it
 * hides the recipes fragment, then asks the subcategories fragment to load the category. That
 * fragment calls back onSubcategoryClicked, which either fills the side pane directly or, after a
 * user tap, swaps the panes in a back-stacked transaction.
 */
package com.ixrinex.cookmaster.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.fragments.RecipeSubcategoriesFragment;
import com.ixrinex.cookmaster.fragments.RecipesFragment;

/**
 * Lists the subcategories of the "category_id" extra and the recipes of the chosen one. Where two
 * panes fit, both lists show side by side; otherwise a tap replaces the subcategories with the
 * recipes, and Back returns to them.
 */
public class RecipeSubcategoriesActivity extends ContainerActivity implements RecipeSubcategoriesFragment.SubcategoryCallback {
    private RecipeSubcategoriesFragment subcategoriesFragment;
    private RecipesFragment recipesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_subcategories);
        setActionBarTitle("Рецепты");

        FragmentManager manager = getSupportFragmentManager();
        subcategoriesFragment = (RecipeSubcategoriesFragment) manager.findFragmentById(R.id.subcategories_fragment);
        recipesFragment = (RecipesFragment) manager.findFragmentById(R.id.recipes_fragment);
        // On recreation the fragment manager restores each fragment's hidden or shown state,
        // including a swap made by onSubcategoryClicked, so hiding again would undo it.
        if (!getResources().getBoolean(R.bool.has_two_panes) && savedInstanceState == null) {
            manager.beginTransaction().hide(recipesFragment).commit();
        }
        subcategoriesFragment.displaySubcategories(getIntent().getStringExtra("category_id"));

        setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * The automatic call for the first subcategory (userClick false) fills the recipes pane only
     * where it shows beside the list.
     */
    @Override
    public void onSubcategoryClicked(String subcategoryId, boolean userClick) {
        // has_two_panes is a resource boolean, so the branch follows the configuration qualifiers
        // rather than any runtime measurement.
        if (getResources().getBoolean(R.bool.has_two_panes)) {
            recipesFragment.displayRecipes(subcategoryId);
        } else if (userClick) {
            // Adding the swap to the back stack is what lets Back reverse both the hide and the
            // show in one step.
            getSupportFragmentManager().beginTransaction()
                    .hide(subcategoriesFragment)
                    .show(recipesFragment)
                    .addToBackStack(null)
                    .commit();
            recipesFragment.displayRecipes(subcategoryId);
        }
    }
}
