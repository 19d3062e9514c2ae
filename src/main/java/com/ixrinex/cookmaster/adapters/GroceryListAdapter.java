/*
 * Adapts GroceryList objects to an ExpandableListView: each list is a group and its ingredient
 * list gives the children. Rows are inflated once and reused. The bought box writes through
 * Ingredient.setBought immediately. The delete box only edits ingredientsToDelete, which the owner
 * reads with getIngredientsToDelete and resets with instatiateNewIngredientsToDelete.
 * showCheckBoxes switches edit mode and rebinds every visible row.
 */
package com.ixrinex.cookmaster.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.models.GroceryList;

import java.util.ArrayList;
import java.util.List;

/**
 * One group per grocery list, titled by its recipe name ("МОЙ СПИСОК" for the user's own list),
 * with its ingredients as children, unbought first. The bought box is stored at once. In edit
 * mode a second box per child gathers the ingredients to delete.
 */
public class GroceryListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference, so changes the caller makes show up on the next notifyDataSetChanged.
     */
    private List<GroceryList> lists;
    private boolean showCheckBoxes = false;
    /**
     * The delete boxes are rebuilt from this list on every bind, so a selection survives scrolling
     * and row recycling.
     */
    private List<GroceryList.Ingredient> ingredientsToDelete = new ArrayList<>();

    public GroceryListAdapter(Context context, List<GroceryList> lists) {
        this.context = context;
        this.lists = lists;
    }

    public void setLists(List<GroceryList> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public void showCheckBoxes(boolean show) {
        // Rebinding is needed so rows already on screen pick up the new visibility of their delete
        // box.
        showCheckBoxes = show;
        notifyDataSetChanged();
    }

    public List<GroceryList.Ingredient> getIngredientsToDelete() {
        // Returns the live list, so later checkbox changes keep altering what the caller holds.
        return ingredientsToDelete;
    }

    public void instatiateNewIngredientsToDelete() {
        // Replaces the list rather than clearing it, so a list the caller fetched earlier keeps
        // its contents after the reset.
        ingredientsToDelete = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return lists.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return lists.get(groupPosition).getIngredientList().size();
    }

    @Override
    public GroceryList getGroup(int groupPosition) {
        return lists.get(groupPosition);
    }

    @Override
    public GroceryList.Ingredient getChild(int groupPosition, int childPosition) {
        return lists.get(groupPosition).getIngredientList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions: child ids repeat across groups. hasStableIds returning false
        // tells the list not to rely on them.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.row_grocery_group, null);
        }
        ((TextView) convertView).setText(getGroup(groupPosition).getRecipeName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.row_grocery_child, null);
        }
        final GroceryList.Ingredient ingredient = getChild(groupPosition, childPosition);

        // A recycled row keeps its old listeners, so they are removed before the state is set.
        CheckBox bought = (CheckBox) convertView.findViewById(R.id.grocery_child_bought);
        bought.setOnCheckedChangeListener(null);
        bought.setChecked(ingredient.isBought());
        bought.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written through at once with the adapter's context; there is no
                // batching or undo.
                ingredient.setBought(context, isChecked);
            }
        });

        // MainActivity.onGroceryListChildClick reads the ingredient from this tag.
        convertView.findViewById(R.id.grocery_child).setTag(ingredient);
        ((TextView) convertView.findViewById(R.id.grocery_child_title)).setText(ingredient.getTitle());
        ((TextView) convertView.findViewById(R.id.grocery_child_quantity)).setText(ingredient.getQuantityText());

        CheckBox delete = (CheckBox) convertView.findViewById(R.id.grocery_child_delete);
        // GONE only hides the box; ingredientsToDelete keeps its entries until the owner resets
        // it.
        delete.setVisibility(showCheckBoxes ? View.VISIBLE : View.GONE);
        // Without clearing first, setChecked on a recycled box would fire the old listener and add
        // or remove the previous row's ingredient.
        delete.setOnCheckedChangeListener(null);
        delete.setChecked(ingredientsToDelete.contains(ingredient));
        delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ingredientsToDelete.add(ingredient);
                } else {
                    ingredientsToDelete.remove(ingredient);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for child clicks to reach the list's child click listener.
        return true;
    }
}
