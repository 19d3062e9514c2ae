/*
 * Drives the grocery list tab of the main activity. Ingredients are entered through an alert
 * dialog opened from the menu, and recipe ingredients are added through
 * GroceryList.addIngredientsFromRecipe. Each list appears as a group of the expandable list,
 * titled by its list name. expect asks the fragment to reload and then compares a flattened text
 * of the groups with the wanted rows, so every check waits for the asynchronous load. The
 * edit_delete menu item toggles edit mode, and a back press leaves it.
 */
package com.ixrinex.cookmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixrinex.cookmaster.activities.MainActivity;
import com.ixrinex.cookmaster.fragments.GroceryListFragment;
import com.ixrinex.cookmaster.models.GroceryList;
import com.ixrinex.cookmaster.models.Recipe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The grocery list tab. */
@RunWith(RobolectricTestRunner.class)
public class GroceryListTest {
    private MainActivity activity;
    private GroceryListFragment fragment;
    private ExpandableListView listView;

    @Before
    public void setUp() throws Exception {
        Robo.freshApp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the purchases tab shows the grocery list page; the fragment and list view are
        // read only after that.
        activity.findViewById(R.id.tab_purchases).performClick();
        fragment = activity.groceryListFragment;
        listView = (ExpandableListView) activity.findViewById(R.id.purchases_expandable_listview);
    }

    /**
     * Works on whichever alert dialog was shown last, so it must follow the action that opened
     * that dialog.
     */
    private void fillAndConfirm(String name, String quantity, String type) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        ((EditText) view.findViewById(R.id.ingredient_name)).setText(name);
        ((EditText) view.findViewById(R.id.ingredient_quantity)).setText(quantity);
        ((EditText) view.findViewById(R.id.ingredient_quantity_type)).setText(type);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void add(String name, String quantity, String type) {
        shadowOf(activity).clickMenuItem(R.id.add_done);
        fillAndConfirm(name, quantity, type);
    }

    /**
     * Builds the child row anew on each call, with no recycled view.
     */
    private View child(int group, int child) {
        return listView.getExpandableListAdapter().getChildView(group, child, false, null, listView);
    }

    /** Reads the lists again and waits until they show as expected. */
    private void expect(String... groups) {
        fragment.getGroceryLists();
        Robo.waitFor(List.of(groups).toString(), () -> shown().equals(List.of(groups)));
    }

    /** Groups and their children as "group: title quantity title quantity ...". */
    private List<String> shown() {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        // A null adapter before the first load yields no rows instead of failing.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            StringBuilder row = new StringBuilder(((TextView) adapter.getGroupView(g, true, null, listView)).getText() + ":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = child(g, c);
                row.append(" ").append(((TextView) child.findViewById(R.id.grocery_child_title)).getText())
                        .append(" ").append(((TextView) child.findViewById(R.id.grocery_child_quantity)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void addEditAndMarkIngredientsOfTheUsersList() {
        // The empty view shows while no list exists.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        // An entry with an empty name is expected not to be stored, so only the next two
        // ingredients appear.
        add("", "1", "кг");
        add("Соль", "1", "кг");
        add("Перец", "50", "г");
        expect("МОЙ СПИСОК: Соль 1 кг Перец 50 г");

        // Tapping a child opens the same dialog for that ingredient; confirming it replaces both
        // its name and its quantity.
        activity.onGroceryListChildClick(child(0, 0).findViewById(R.id.grocery_child));
        fillAndConfirm("Соль морская", "2", "кг");
        expect("МОЙ СПИСОК: Соль морская 2 кг Перец 50 г");

        ((CheckBox) child(0, 0).findViewById(R.id.grocery_child_bought)).setChecked(true);
        // A bought ingredient moves to the end of its list and keeps its box checked.
        expect("МОЙ СПИСОК: Перец 50 г Соль морская 2 кг");
        assertEquals(true, ((CheckBox) child(0, 1).findViewById(R.id.grocery_child_bought)).isChecked());
    }

    @Test
    public void editModeDeletesTheCheckedOnesAndEmptiedListsGo() {
        Recipe recipe = new Recipe();
        recipe.set_id("r1");
        recipe.setTitle("Борщ");
        List<GroceryList.Ingredient> fromRecipe = List.of(new GroceryList.Ingredient("Свёкла", "300", "г"));
        boolean[] added = {false};
        // The recipe's ingredients form their own group, titled with the recipe's title and listed
        // after the user's own list.
        GroceryList.addIngredientsFromRecipe(activity, recipe, fromRecipe, () -> added[0] = true);
        Robo.waitFor("the recipe's list", () -> added[0]);
        add("Соль", "1", "кг");
        add("Перец", "50", "г");
        expect("МОЙ СПИСОК: Соль 1 кг Перец 50 г", "Борщ: Свёкла 300 г");

        // The first press enters edit mode with the delete boxes shown. The second press deletes
        // the checked ingredients across all lists and leaves edit mode.
        shadowOf(activity).clickMenuItem(R.id.edit_delete);
        CheckBox deleteBox = (CheckBox) child(0, 0).findViewById(R.id.grocery_child_delete);
        assertEquals(View.VISIBLE, deleteBox.getVisibility());
        deleteBox.setChecked(true);
        ((CheckBox) child(1, 0).findViewById(R.id.grocery_child_delete)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.edit_delete);

        // Deleting the only ingredient of the recipe's list removes that whole group.
        expect("МОЙ СПИСОК: Перец 50 г");
        assertEquals(View.GONE, child(0, 0).findViewById(R.id.grocery_child_delete).getVisibility());

        // back leaves edit mode without deleting
        shadowOf(activity).clickMenuItem(R.id.edit_delete);
        ((CheckBox) child(0, 0).findViewById(R.id.grocery_child_delete)).setChecked(true);
        activity.onBackPressed();
        expect("МОЙ СПИСОК: Перец 50 г");
        assertEquals(View.GONE, child(0, 0).findViewById(R.id.grocery_child_delete).getVisibility());
    }

    @Test
    public void anEditModeTapEditsTheTappedIngredientOfAnyList() {
        Recipe recipe = new Recipe();
        recipe.set_id("r1");
        recipe.setTitle("Борщ");
        boolean[] added = {false};
        GroceryList.addIngredientsFromRecipe(activity, recipe, List.of(new GroceryList.Ingredient("Свёкла", "300", "г")), () -> added[0] = true);
        Robo.waitFor("the recipe's list", () -> added[0]);
        add("Соль", "1", "кг");
        expect("МОЙ СПИСОК: Соль 1 кг", "Борщ: Свёкла 300 г");

        // In edit mode, a tap edits the tapped ingredient whichever list it belongs to. The click
        // is routed by its flat position, and child(1, 0) only supplies the view.
        shadowOf(activity).clickMenuItem(R.id.edit_delete);
        // flat positions: 0 "МОЙ СПИСОК", 1 Соль, 2 "Борщ", 3 Свёкла
        listView.performItemClick(child(1, 0), 3, 0);
        View dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Свёкла", ((EditText) dialog.findViewById(R.id.ingredient_name)).getText().toString());
    }
}
