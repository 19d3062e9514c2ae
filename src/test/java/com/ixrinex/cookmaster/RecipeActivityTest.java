/*
 * Drives RecipeActivity under Robolectric against stubs.RecipeServer and checks what
 * RecipeFragment shows and stores, online and offline: title, time, rating, servings with rescaled
 * quantities, steps, similar recipes, grocery lists and favourites. open starts the activity for a
 * recipe id. header waits until the fragment has a list adapter, which appears only once the
 * recipe is loaded and displayed, then reads the private header view by reflection. So footer and
 * the view helpers give meaningful results only after header has returned. open, header and footer
 * are package-visible and reused by ShareTest.
 */
package com.ixrinex.cookmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixrinex.cookmaster.activities.RecipeActivity;
import com.ixrinex.cookmaster.db.GroceryListDbHelper;
import com.ixrinex.cookmaster.db.RecipeDbHelper;
import com.ixrinex.cookmaster.fragments.RecipeFragment;
import com.ixrinex.cookmaster.models.GroceryList;
import com.ixrinex.cookmaster.models.Recipe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The recipe screen: reading, servings, rating, groceries and its favourites button. */
@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Closes database helpers left from an earlier test and restarts the server, so no test
        // reuses another's open helpers.
        Robo.freshApp();
        context = RuntimeEnvironment.getApplication();
    }

    static RecipeActivity open(String recipeId) {
        // The id goes in the "recipeId" extra, the same key the push and share tests read back
        // from the intents they check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class).putExtra("recipeId", recipeId);
        // setup() takes the activity through create, start and resume, but the recipe still loads
        // asynchronously, hence the wait in header.
        return Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
    }

    /** The recipe header, once the recipe has arrived and been displayed. */
    static View header(RecipeActivity activity) throws Exception {
        RecipeFragment fragment = (RecipeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.recipe_fragment);
        // A non-null adapter is the sign that the recipe has arrived; for an unknown id it never
        // appears, and the wait fails after ten seconds.
        Robo.waitFor("the recipe", () -> fragment.getListAdapter() != null);
        // "header" is a private field of RecipeFragment read by name, so renaming that field
        // breaks these tests at runtime, not at compile time.
        return (View) Robo.field(fragment, "header");
    }

    static View footer(RecipeActivity activity) throws Exception {
        RecipeFragment fragment = (RecipeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.recipe_fragment);
        // There is no wait here: callers call header first, so by then the footer is already
        // filled in.
        return (View) Robo.field(fragment, "footer");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Ingredient rows as "name quantity", without the dividers and the "mark all" row. */
    private static List<String> ingredients(View header) {
        List<String> rows = new ArrayList<>();
        ViewGroup wrapper = (ViewGroup) header.findViewById(R.id.ingredients_wrapper);
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            View row = wrapper.getChildAt(i);
            // Only ingredient rows have a non-empty quantity: dividers have no quantity view and
            // the "mark all" row has an empty one. The ingredient name is the checkbox's own text.
            if (row.findViewById(R.id.quantity) != null && !text(row, R.id.quantity).isEmpty()) {
                rows.add(text(row, R.id.add_checkbox) + " " + text(row, R.id.quantity));
            }
        }
        return rows;
    }

    private static void seedSubcategory(Context context, String subcategoryId) {
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda
        // reads, since captured locals must be effectively final.
        final boolean[] done = {false};
        Recipe.getRecipesForSubcategory(context, subcategoryId, new Recipe.Callback() {
            @Override
            public void onRecipesReceived(List<Recipe> recipeList) {
                done[0] = true;
            }

            @Override
            public void onRecipeReceived(Recipe recipe) {
            }
        });
        Robo.waitFor("recipes of " + subcategoryId, () -> done[0]);
    }

    @Test
    public void showsTheRecipeWithIngredientsStepsAndSimilarRecipes() throws Exception {
        // Done before opening r1, so the subcategory's recipes have been fetched before the
        // similar-recipes footer is checked.
        seedSubcategory(context, "c1");
        RecipeActivity activity = open("r1");
        View header = header(activity);

        assertEquals("Рецепт", ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
        // The title is drawn by a custom action-bar view, so the built-in title flag must be
        // cleared.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertEquals("Борщ", text(header, R.id.recipe_title));
        assertEquals("90 мин.", text(header, R.id.recipe_all_time));
        // The rating is shown twice: as text with two decimals on the rate button and as stars on
        // the RatingBar.
        assertEquals("4.50", text(header, R.id.rate_it_button));
        assertEquals(4.5f, ((RatingBar) header.findViewById(R.id.ratingBar)).getRating(), 0.01);
        assertEquals("2 порции", text(header, R.id.change_people));
        assertEquals(List.of("Свёкла 300 г", "Капуста 200 г", "Картофель 2 шт", "Говядина 0.5 кг"), ingredients(header));
        RecipeFragment fragment = (RecipeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.recipe_fragment);
        // The list rows are the cooking steps; r1 has two, with its ingredients in the header and
        // similar recipes in the footer.
        assertEquals(2, fragment.getListAdapter().getCount());
        View step = fragment.getListAdapter().getView(0, null, null);
        assertEquals("БУЛЬОН", text(step, R.id.step_title));
        assertEquals("60 мин.", text(step, R.id.recipe_step_time));
        // a row recycled from a step without an image shows the next step's image
        View recycled = fragment.getListAdapter().getView(0, fragment.getListAdapter().getView(1, null, null), null);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.recipe_step_image).getVisibility());

        View footer = footer(activity);
        List<String> similar = List.of(text(footer, R.id.similar_recipe_1), text(footer, R.id.similar_recipe_2));
        // containsAll is used, and the list is printed on failure, because the order of the two
        // similar recipes is not fixed.
        assertTrue(similar.toString(), similar.containsAll(List.of("Щи из свежей капусты", "Постные щи")));
        footer.findViewById(R.id.similar_1_wrapper).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Either similar recipe may sit in the first slot, so either id is accepted.
        assertTrue(List.of("r2", "r3").contains(next.getStringExtra("recipeId")));
    }

    @Test
    public void anUnknownRecipeIsReportedAndClosed() {
        RecipeActivity activity = open("no-such-recipe");
        // The recipe is known to be missing only after the server answers, so the test waits for
        // the activity to finish itself before checking the toast.
        Robo.waitFor("the answer", activity::isFinishing);
        assertEquals(context.getString(R.string.recipe_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheStoredRecipeIsShown() throws Exception {
        // This first open, while online, stores r2 locally; the second open below has neither the
        // server nor a network.
        header(open("r2"));
        stubs.RecipeServer.stop();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports that there is no
        // connection.
        shadowOf(manager).setActiveNetworkInfo(null);

        View header = header(open("r2"));

        assertEquals("Щи из свежей капусты", text(header, R.id.recipe_title));
        assertEquals(List.of("Капуста 400 г", "Картофель 3 шт"), ingredients(header));
    }

    @Test
    public void changingServingsRescalesTheQuantities() throws Exception {
        View header = header(open("r1"));

        header.findViewById(R.id.change_people).performClick();
        // The servings picker is a list dialog whose position i offers i + 1 servings, as the
        // checks on positions 3 and 4 show.
        ListView counts = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("4 порции", ((TextView) counts.getAdapter().getView(3, null, counts)).getText().toString());
        assertEquals("5 порций", ((TextView) counts.getAdapter().getView(4, null, counts)).getText().toString());
        // Position 3 means 4 servings against r1's 2, so every quantity doubles: 300 г becomes 600
        // г and 0.5 кг becomes 1 кг, printed without a decimal part.
        counts.performItemClick(null, 3, 0);

        assertEquals("4 порции", text(header, R.id.change_people));
        assertEquals(List.of("Свёкла 600 г", "Капуста 400 г", "Картофель 4 шт", "Говядина 1 кг"), ingredients(header));
    }

    @Test
    public void aRecipeWithoutAServingsCountKeepsItsQuantities() throws Exception {
        View header = header(open("r6"));

        // With no servings count the screen shows one serving and leaves the quantities as
        // received, so 200 г stays 200 г.
        assertEquals("1 порция", text(header, R.id.change_people));
        assertEquals(List.of("Мука 200 г", "Яблоко 4 шт"), ingredients(header));
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void topTabsScrollFromTheFooter() throws Exception {
        // The h200dp qualifier keeps the screen short, so jumping to the last row leaves the
        // earlier steps never laid out. The test has no assertions and passes as long as the two
        // tab clicks do not throw.
        RecipeActivity activity = open("r1");
        header(activity);
        RecipeFragment fragment = (RecipeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.recipe_fragment);
        ListView list = fragment.getListView();
        list.setSelection(list.getCount() - 1);
        // setSelection only requests the jump; waiting until the last row is visible ensures the
        // layout pass has happened.
        Robo.waitFor("the footer", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        // the steps above were never laid out, so the adapter holds no heights for them

        activity.findViewById(R.id.topTabSteps).performClick();
        activity.findViewById(R.id.topTabDish).performClick();
    }

    @Test
    public void servingTextFollowsRussianPlurals() {
        // Russian plurals go by the last digits: 1 and 21 end in 1 (but not 11) and take порция; 3
        // ends in 2–4 and takes порции. 11 and 112 end in 11–14 and take порций, which is why 112
        // is not treated like 2.
        assertEquals("порция", RecipeFragment.getServingText(1));
        assertEquals("порции", RecipeFragment.getServingText(3));
        assertEquals("порций", RecipeFragment.getServingText(11));
        assertEquals("порция", RecipeFragment.getServingText(21));
        assertEquals("порций", RecipeFragment.getServingText(112));
    }

    @Test
    public void ratingSendsTheVoteAndShowsTheStoredRating() throws Exception {
        View header = header(open("r1"));

        header.findViewById(R.id.rate_it_button).performClick();
        // The dialog content is a FrameLayout whose first child is the RatingBar; only setting its
        // rating happens before the wait, with no button pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0)).setRating(3);

        // the votes were 5 and 4; with 3 their mean is 4.00
        Robo.waitFor("the new rating", () -> text(header, R.id.rate_it_button).equals("4.00"));
        assertEquals(4f, ((RatingBar) header.findViewById(R.id.ratingBar)).getRating(), 0.01);
    }

    private static List<GroceryList> storedLists(Context context) {
        // Reads the grocery lists straight from the local database rather than through the screen.
        return GroceryListDbHelper.getHelper(context).getRuntimeGroceryListDao().queryForAll();
    }

    @Test
    public void checkedIngredientsBecomeTheRecipesGroceryList() throws Exception {
        RecipeActivity activity = open("r1");
        View header = header(activity);
        LinearLayout wrapper = (LinearLayout) header.findViewById(R.id.ingredients_wrapper);

        // With nothing checked the button only warns and stores nothing.
        header.findViewById(R.id.add_groceries_btn).performClick();
        assertEquals("Выберите хотя бы один ингредиент", ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedLists(context).size());

        // rows and dividers alternate: row 0 is Свёкла, row 2 Капуста
        ((CheckBox) wrapper.getChildAt(0).findViewById(R.id.add_checkbox)).setChecked(true);
        ((CheckBox) wrapper.getChildAt(2).findViewById(R.id.add_checkbox)).setChecked(true);
        header.findViewById(R.id.add_groceries_btn).performClick();

        // the list is stored before its ingredients; the toast comes after both
        Robo.waitFor("the grocery list", () -> "Ингредиенты успешно добавлены в список покупок"
                .equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one list exists, tied to r1 by name and id, holding only the two checked
        // ingredients with their displayed quantities.
        assertEquals(1, storedLists(context).size());
        GroceryList list = storedLists(context).get(0);
        assertEquals("Борщ", list.getRecipeName());
        assertEquals("r1", list.getRecipeId());
        List<String> titles = new ArrayList<>();
        for (GroceryList.Ingredient ingredient : list.getIngredientList()) {
            titles.add(ingredient.getTitle() + " " + ingredient.getQuantityText());
        }
        assertEquals(List.of("Свёкла 300 г", "Капуста 200 г"), titles);
    }

    @Test
    public void addToFavoritesMarksTheRecipe() throws Exception {
        RecipeActivity activity = open("r2");
        header(activity);
        Button button = (Button) footer(activity).findViewById(R.id.add_to_favorites);

        button.performClick();

        assertEquals(context.getString(R.string.recipe_added_to_favorites), ShadowToast.getTextOfLatestToast());
        // The favourite flag is read from the stored recipe row. A second open of r2 then shows
        // the button already labelled as a favourite.
        Recipe stored = RecipeDbHelper.getHelper(context).getRuntimeRecipeDao().queryForEq("_id", "r2").get(0);
        assertTrue(stored.isFavorite());
        RecipeActivity again = open("r2");
        header(again);
        assertEquals("В избранных", ((Button) footer(again).findViewById(R.id.add_to_favorites)).getText().toString());
    }
}
