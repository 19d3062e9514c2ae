/*
 * Checks the favourites screen against recipes fetched for subcategory "c1". setUp stores the
 * first two as favourites. The tests reach the screen through the main menu, read row titles from
 * the fragment's adapter, and open or delete entries. Saves and deletions are verified directly in
 * the recipe table through RecipeDbHelper's DAO, by the "isfavorite" column, so the list and the
 * database must agree.
 */
package com.ixrinex.cookmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrinex.cookmaster.activities.FavoritesActivity;
import com.ixrinex.cookmaster.activities.MainActivity;
import com.ixrinex.cookmaster.activities.RecipeActivity;
import com.ixrinex.cookmaster.db.RecipeDbHelper;
import com.ixrinex.cookmaster.fragments.FavoritesFragment;
import com.ixrinex.cookmaster.models.Favorites;
import com.ixrinex.cookmaster.models.Recipe;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        Robo.freshApp();
        context = RuntimeEnvironment.getApplication();
        final List<Recipe> received = new ArrayList<>();
        // Fetching is asynchronous, so the callback only collects the list, and the wait below
        // blocks until all three recipes have arrived.
        Recipe.getRecipesForSubcategory(context, "c1", new Recipe.Callback() {
            @Override
            public void onRecipesReceived(List<Recipe> recipes) {
                received.addAll(recipes);
            }

            @Override
            public void onRecipeReceived(Recipe recipe) {
            }
        });
        Robo.waitFor("recipes", () -> received.size() == 3);
        // Only the first two become favourites; the third stays free for the test that saves one
        // more.
        Favorites.saveFavorite(context, received.get(0));
        Favorites.saveFavorite(context, received.get(1));
    }

    /**
     * Robolectric records the intent the menu click starts without launching it, so the activity
     * is built here from that same intent after its target class is checked.
     */
    private static FavoritesActivity openFromMainMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.favorites);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
    }

    private static FavoritesFragment fragment(FavoritesActivity activity) {
        FavoritesFragment fragment = (FavoritesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.favorites_fragment);
        // The list adapter appears only after the favourites load, so callers wait for it before
        // reading rows.
        Robo.waitFor("favourites", () -> fragment.getListAdapter() != null);
        return fragment;
    }

    /**
     * Each row is inflated fresh with no recycled view, so the titles follow the adapter's order.
     */
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.recipe_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void favouritesListAndOpenTheirRecipe() {
        FavoritesActivity activity = openFromMainMenu();
        ListView list = fragment(activity).getListView();

        assertEquals(List.of("Борщ", "Щи из свежей капусты"), titles(list.getAdapter()));
        // Position 1 is the second favourite, so its recipe screen must receive "r2" as the recipe
        // id.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("r2", intent.getStringExtra("recipeId"));
    }

    @Test
    public void savingAFavouriteLeavesTheDatabaseOpenForItsOtherUsers() {
        RuntimeExceptionDao<Recipe, Integer> dao = RecipeDbHelper.getHelper(context).getRuntimeRecipeDao();
        // The same DAO answers both before and after the save. The count of 3 is the two
        // favourites from setUp plus r3.
        Favorites.saveFavorite(context, dao.queryForEq("_id", "r3").get(0));
        assertEquals(3, dao.queryForEq("isfavorite", true).size());
    }

    @Test
    public void editModeRemovesTheCheckedOnesAndBackLeavesIt() {
        FavoritesActivity activity = openFromMainMenu();
        FavoritesFragment fragment = fragment(activity);

        // The first press of the delete item enters edit mode and shows each row's checkbox. The
        // second press removes the checked rows and leaves edit mode.
        shadowOf(activity).clickMenuItem(R.id.delete_favorites);
        View first = fragment.getListAdapter().getView(0, null, null);
        CheckBox box = (CheckBox) first.findViewById(R.id.rfr_cb);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.delete_favorites);

        assertEquals(List.of("Щи из свежей капусты"), titles(fragment.getListAdapter()));
        assertEquals(View.GONE, fragment.getListAdapter().getView(0, null, null).findViewById(R.id.rfr_cb).getVisibility());
        // The removal must reach the database too, leaving only r2 stored as a favourite.
        List<Recipe> stored = RecipeDbHelper.getHelper(context).getRuntimeRecipeDao().queryForEq("isfavorite", true);
        assertEquals(1, stored.size());
        assertEquals("r2", stored.get(0).get_id());

        // With edit mode entered again, the first back press only leaves edit mode and keeps the
        // screen open; the second back press finishes it.
        shadowOf(activity).clickMenuItem(R.id.delete_favorites);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, fragment.getListAdapter().getView(0, null, null).findViewById(R.id.rfr_cb).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
