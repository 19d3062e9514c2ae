/*
 * Checks the main activity against the stub recipe server returned by Robo.freshApp. The start
 * screen must show the action bar title, the five bottom tabs and the category grid, and must
 * register a push token. Further tests switch tabs and open a category's subcategories. The last
 * one shows that categories cached in the category database appear when the server is stopped and
 * no network is active.
 */
package com.ixrinex.cookmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrinex.cookmaster.activities.MainActivity;
import com.ixrinex.cookmaster.activities.RecipeSubcategoriesActivity;
import com.ixrinex.cookmaster.db.CategoryDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RecipeServer;

/** The start, and browsing the categories. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private RecipeServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.freshApp();
    }

    /**
     * The grid fills asynchronously, so callers wait until it has at least one cell.
     */
    private static GridView categoriesOf(MainActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.main_screen_grid);
        Robo.waitFor("categories", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /**
     * Each cell is built fresh from the adapter, with the grid as its parent.
     */
    private static String cellTitle(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.category_title)).getText().toString();
    }

    @Test
    public void startShowsTitleTabsCategoriesAndRegistersForPush() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The title is a custom action bar view, read here as a TextView.
        assertEquals("Cook Master", ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
        for (int tab : new int[]{R.id.tab_main_screen, R.id.tab_purchases, R.id.tab_timer, R.id.tab_notes, R.id.tab_search}) {
            assertEquals(View.VISIBLE, activity.findViewById(tab).getVisibility());
        }
        assertTrue(activity.findViewById(R.id.tab_main_screen).isSelected());

        GridView grid = categoriesOf(activity);
        assertEquals(3, grid.getAdapter().getCount());
        // titles are spread over two lines
        assertEquals("СУПЫ\n", cellTitle(grid, 0));
        assertEquals("ГОРЯЧИЕ\nБЛЮДА", cellTitle(grid, 1));

        // The token is registered asynchronously, so the test waits until the stub server has
        // received one.
        Robo.waitFor("push token", () -> !server.tokens().isEmpty());
    }

    @Test
    public void bottomTabsSwitchPagesAndTitles() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = (TextView) activity.getSupportActionBar().getCustomView();

        activity.findViewById(R.id.tab_search).performClick();
        assertEquals("Поиск", title.getText().toString());
        assertTrue(activity.findViewById(R.id.tab_search).isSelected());
        // Selecting a tab deselects the one selected before.
        assertEquals(false, activity.findViewById(R.id.tab_main_screen).isSelected());
        activity.findViewById(R.id.tab_timer).performClick();
        assertEquals("Таймер", title.getText().toString());
    }

    @Test
    public void tapOnCategoryOpensItsSubcategories() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = categoriesOf(activity);

        // The second cell, "ГОРЯЧИЕ\nБЛЮДА", must open its subcategories with category id "k2".
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeSubcategoriesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("k2", intent.getStringExtra("category_id"));
    }

    @Test
    public void offlineShowsTheCachedCategories() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A first start while online fills the cache, and the wait below makes sure all three
        // categories are stored before the server goes away.
        categoriesOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        CategoryDbHelper helper = new CategoryDbHelper(context);
        Robo.waitFor("cached categories", () -> helper.getRuntimeCategoryDao().countOf() == 3);
        RecipeServer.stop();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the server stopped and no active network, the cache is the only source left for the
        // second start.
        shadowOf(manager).setActiveNetworkInfo(null);

        GridView grid = categoriesOf(Robolectric.buildActivity(MainActivity.class).setup().get());

        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("ДЕСЕРТЫ\n", cellTitle(grid, 2));
    }
}
