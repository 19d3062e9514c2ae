/*
 * Drives the subcategory screen through Robolectric, with Robo.freshApp run before each test. open
 * builds the activity for a category id, subcategories waits until the list fragment has an
 * adapter, and titles reads each row's title from that adapter. The first test taps from a
 * subcategory through its recipe list to a recipe and back. The second loads the data online, then
 * stops RecipeServer and removes the network, and expects the same lists to come from the local
 * database.
 */
package com.ixrinex.cookmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrinex.cookmaster.activities.RecipeActivity;
import com.ixrinex.cookmaster.activities.RecipeSubcategoriesActivity;
import com.ixrinex.cookmaster.db.SubcategoryDbHelper;
import com.ixrinex.cookmaster.fragments.RecipeSubcategoriesFragment;
import com.ixrinex.cookmaster.fragments.RecipesFragment;
import com.ixrinex.cookmaster.models.Subcategory;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.RecipeServer;

/** Subcategories and their recipes. */
@RunWith(RobolectricTestRunner.class)
public class SubcategoriesTest {

    @Before
    public void setUp() throws Exception {
        Robo.freshApp();
    }

    private static RecipeSubcategoriesActivity open(String categoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeSubcategoriesActivity.class)
                .putExtra("category_id", categoryId);
        // setup takes the activity through create, start and resume, so its fragments are attached
        // before they are looked up by id.
        return Robolectric.buildActivity(RecipeSubcategoriesActivity.class, intent).setup().get();
    }

    private static List<String> titles(ListView list, int titleId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a new row for each
            // position, so every title is read even though the list never laid its rows out.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    private static ListView subcategories(RecipeSubcategoriesActivity activity) {
        RecipeSubcategoriesFragment fragment = (RecipeSubcategoriesFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.subcategories_fragment);
        // The list is read only once the fragment has an adapter, because the rows come from it
        // and it may be filled after setup returns.
        Robo.waitFor("subcategories", () -> fragment.getListAdapter() != null);
        return fragment.getListView();
    }

    @Test
    public void subcategoryTapListsItsRecipesAndARecipeTapOpensIt() {
        // Category "k1" is expected to hold exactly two subcategories, in this order.
        RecipeSubcategoriesActivity activity = open("k1");
        ListView list = subcategories(activity);
        assertEquals(List.of("Борщи и щи", "Холодные супы"), titles(list, R.id.subcategory_title));

        RecipesFragment recipesFragment = (RecipesFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.recipes_fragment);
        // one pane: the recipes stay hidden until a subcategory is tapped
        assertTrue(recipesFragment.isHidden());
        // With a null view, position 0 and id 0, the list's click listener gets the first
        // subcategory, "Борщи и щи".
        list.performItemClick(null, 0, 0);
        Robo.waitFor("recipes", () -> recipesFragment.getListAdapter() != null);
        assertTrue(recipesFragment.isVisible());
        ListView recipes = recipesFragment.getListView();
        // These are the three recipes of that first subcategory, in the order the adapter gives
        // them.
        assertEquals(List.of("Борщ", "Щи из свежей капусты", "Постные щи"), titles(recipes, R.id.recipe_title));

        // Position 1 is "Щи из свежей капусты", whose id the started intent must carry as "r2".
        recipes.performItemClick(null, 1, 0);
        // Robolectric records the intent the activity asked to start without launching it, so the
        // test can check its target class and extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("r2", intent.getStringExtra("recipeId"));

        // In one-pane mode, back hides the recipe list again.
        activity.onBackPressed();
        assertTrue(recipesFragment.isHidden());
    }

    @Test
    public void offlineTheCachedSubcategoriesAndRecipesAreListed() {
        RecipeSubcategoriesActivity online = open("k1");
        // Tapping position 1 online makes the app fetch the recipes of "Холодные супы", which the
        // offline half expects to find stored.
        subcategories(online).performItemClick(null, 1, 0);
        RecipesFragment onlineRecipes = (RecipesFragment) online.getSupportFragmentManager().findFragmentById(R.id.recipes_fragment);
        Robo.waitFor("recipes", () -> onlineRecipes.getListAdapter() != null);
        // With the server stopped, the second activity can only get its lists from what the first
        // pass stored.
        RecipeServer.stop();
        Context context = RuntimeEnvironment.getApplication();
        // one user closing the shared helper leaves it open for the others
        RuntimeExceptionDao<Subcategory, Integer> cached = SubcategoryDbHelper.getHelper(context).getRuntimeSubcategoryDao();
        SubcategoryDbHelper.getHelper(context).close();
        // Two rows for "k1" show that both subcategories were stored during the online pass.
        assertEquals(2, cached.queryForEq("categoryid", "k1").size());
        // A null active network makes the app see no connection, so the next open must use the
        // stored data.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        RecipeSubcategoriesActivity activity = open("k1");
        ListView list = subcategories(activity);
        assertEquals(List.of("Борщи и щи", "Холодные супы"), titles(list, R.id.subcategory_title));
        list.performItemClick(null, 1, 0);
        RecipesFragment recipes = (RecipesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.recipes_fragment);
        Robo.waitFor("stored recipes", () -> recipes.getListAdapter() != null);
        // Only the stored recipe of the second subcategory is listed.
        assertEquals(List.of("Окрошка на кефире"), titles(recipes.getListView(), R.id.recipe_title));
    }
}
