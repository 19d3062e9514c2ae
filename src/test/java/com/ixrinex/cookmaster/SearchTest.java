/*
 * Exercises the three pages of MainActivity's search tab: by name, by cooking time and by
 * ingredients. They run against the six recipes and eight ingredients that stubs.RecipeServer
 * serves. page switches to the search tab and finds a page's ListFragment by the tag
 * FragmentPagerAdapter gives it. titles renders each adapter row and reads its text, and expect
 * polls through Robo.waitFor until the rows match, since every search answers asynchronously. The
 * name test builds a second MainActivity to check that the query is restored; the ingredient test
 * follows the picks into RecipesAfterSearchActivity.
 */
package com.ixrinex.cookmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrinex.cookmaster.activities.MainActivity;
import com.ixrinex.cookmaster.activities.RecipesAfterSearchActivity;
import com.ixrinex.cookmaster.fragments.RecipesAfterSearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSeekBar;

import android.support.v4.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

/** Search by name, by time and by ingredients. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Built inside each test rather than in setUp, so the name test can replace it with a second
     * instance.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Robo.freshApp();
    }

    private ListFragment page(int position) {
        // Clicked on every call so the search fragment is attached before its child fragments are
        // looked up.
        activity.findViewById(R.id.tab_search).performClick();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives the page
        // at a position: 0 is by name, 1 by time and 2 by ingredients.
        return (ListFragment) activity.searchFragment.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.searchViewPager + ":" + position);
    }

    private static List<String> titles(ListAdapter adapter, int id) {
        List<String> titles = new ArrayList<>();
        // A null adapter yields an empty list, so expect keeps waiting instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            // An id of 0 means the row itself is the TextView, as in the ingredient list;
            // otherwise the view with that id inside the row is read.
            titles.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
        }
        return titles;
    }

    /** Waits until the list shows the expected titles. */
    private static void expect(ListFragment fragment, List<String> expected) {
        Robo.waitFor(expected.toString(), () -> titles(fragment.getListAdapter(), R.id.recipe_title).equals(expected));
    }

    private static void searchByName(ListFragment byName, String query) {
        EditText search = (EditText) byName.getView().findViewById(R.id.search_edittext);
        search.setText(query);
        // Setting the text alone does not search; the IME search action is what submits the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Every recipe the server holds, in the order the by-name page lists them.
     */
    private static final List<String> ALL = List.of("Борщ", "Щи из свежей капусты", "Постные щи",
            "Окрошка на кефире", "Говядина с картофелем", "Шарлотка");

    @Test
    public void byNameListsMatchesAllForAnEmptyQueryAndRestoresTheQuery() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment byName = page(0);
        View empty = byName.getView().findViewById(R.id.empty_text);
        expect(byName, ALL);

        // Upper-case ЩИ finds both "Щи из свежей капусты" and "Постные щи", so name matching
        // ignores case.
        searchByName(byName, "ЩИ");
        expect(byName, List.of("Щи из свежей капусты", "Постные щи"));
        assertEquals(View.GONE, empty.getVisibility());

        searchByName(byName, "пицца");
        Robo.waitFor("no recipes", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.recipes_not_found), ((TextView) empty).getText().toString());

        // An empty query lists all six recipes again rather than none.
        searchByName(byName, "");
        expect(byName, ALL);

        searchByName(byName, "борщ");
        expect(byName, List.of("Борщ"));
        // A new MainActivity in the same app must show the last query and its results.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment restored = page(0);
        assertEquals("борщ", ((TextView) restored.getView().findViewById(R.id.search_edittext)).getText().toString());
        expect(restored, List.of("Борщ"));
    }

    @Test
    public void byTimeListsTheRecipesThatFitTheChosenMinutes() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment byTime = page(1);
        SeekBar bar = (SeekBar) byTime.getView().findViewById(R.id.search_seekbar);
        // The bar starts at 120 minutes, and all six recipes fit within that.
        assertEquals(120, bar.getProgress());
        Robo.waitFor("all recipes", () -> byTime.getListAdapter() != null && byTime.getListAdapter().getCount() == 6);

        bar.setProgress(30);
        ShadowSeekBar shadow = shadowOf(bar);
        // setProgress never fires onStopTrackingTouch, so the listener is called by hand; at 30
        // minutes only Окрошка на кефире is left.
        shadow.getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        expect(byTime, List.of("Окрошка на кефире"));
        assertEquals("30 мин.", ((TextView) byTime.getView().findViewById(R.id.search_time)).getText().toString());
    }

    private static List<String> labels(View root) {
        List<String> labels = new ArrayList<>();
        ViewGroup wrapper = (ViewGroup) root.findViewById(R.id.ingredients_wrapper);
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            labels.add(((TextView) wrapper.getChildAt(i).findViewById(R.id.ris_txt)).getText().toString());
        }
        return labels;
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text. It is used to
     * find the message in the window's views rather than through ShadowToast.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void byIngredientsFiltersPicksAndSearchesForRecipesWithAllOfThem() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment byIngredients = page(2);
        View root = byIngredients.getView();
        Robo.waitFor("ingredients", () -> byIngredients.getListAdapter() != null && byIngredients.getListAdapter().getCount() == 8);

        root.findViewById(R.id.search_btn).performClick();
        Robo.waitFor("the message", () -> shows(activity.getWindow().getDecorView(), "Выберите хотя бы один ингредиент"));

        ((EditText) root.findViewById(R.id.search_edittext)).setText("ка");
        Robo.waitFor("filtered", () -> titles(byIngredients.getListAdapter(), 0).equals(List.of("Картофель", "Капуста", "Мука")));
        ListView list = byIngredients.getListView();
        // Clicking a row picks that ingredient and removes it from the list, so position 0 is
        // Картофель on the first click and Капуста on the second.
        list.performItemClick(null, 0, 0);
        Robo.waitFor("one pick", () -> titles(byIngredients.getListAdapter(), 0).equals(List.of("Капуста", "Мука")));
        list.performItemClick(null, 0, 0);
        Robo.waitFor("two picks", () -> titles(byIngredients.getListAdapter(), 0).equals(List.of("Мука")));
        // Both picks appear as labels, with Капуста before Картофель although it was picked
        // second.
        assertEquals(List.of("Капуста", "Картофель"), labels(root));
        assertEquals(View.VISIBLE, root.findViewById(R.id.search_btn).getVisibility());

        root.findViewById(R.id.search_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipesAfterSearchActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is used unchanged to build the results screen, which searches with
        // both picked ingredients.
        RecipesAfterSearchActivity results = Robolectric.buildActivity(RecipesAfterSearchActivity.class, intent).setup().get();
        RecipesAfterSearchFragment found = (RecipesAfterSearchFragment) results.getSupportFragmentManager()
                .findFragmentById(R.id.recipes_after_search_fragment);
        // "Постные щи" holds Капуста but no Картофель, so it is not listed
        expect(found, List.of("Борщ", "Щи из свежей капусты"));

        // Clearing the picks empties the labels, hides the search button and puts the ingredients
        // back in the list.
        root.findViewById(R.id.remove_all_ingredients).performClick();
        assertEquals(List.of(), labels(root));
        assertEquals(View.GONE, root.findViewById(R.id.search_btn).getVisibility());
        assertTrue(titles(byIngredients.getListAdapter(), 0).containsAll(List.of("Картофель", "Капуста")));
    }
}
