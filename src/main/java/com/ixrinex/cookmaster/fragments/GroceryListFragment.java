/*
 * Shows the user's grocery lists in an expandable list with every group expanded, and lets the
 * user add, edit and delete ingredients. The two action-bar items change meaning with
 * editModeEnabled: in browse mode they open the add dialog or enter edit mode, and in edit mode
 * they leave it or delete the checked ingredients. In edit mode, tapping a child opens the edit
 * dialog. Every add, edit and delete finishes by calling getGroceryLists again, which reloads the
 * lists through GroceryList and refreshes the adapter and the empty text. The host must be a
 * MainActivity, because the fragment registers itself there.
 */
package com.ixrinex.cookmaster.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.MainActivity;
import com.ixrinex.cookmaster.adapters.GroceryListAdapter;
import com.ixrinex.cookmaster.models.GroceryList;
import com.ixrinex.cookmaster.utils.AppColorHelper;
import com.ixrinex.cookmaster.utils.Utils;

import java.util.List;

public class GroceryListFragment extends Fragment {


    /**
     * Null until the first non-empty load; it is reused on every later load, and the edit-mode
     * switches do nothing while it is null.
     */
    private GroceryListAdapter adapter;
    /**
     * Both are null until onCreateOptionsMenu runs; their icons and click meaning follow
     * editModeEnabled.
     */
    private MenuItem addDone, editDelete;
    /**
     * Only setEditModeEnabled sets this to true, and only after checking that adapter is non-null,
     * so adapter is never null while edit mode is on.
     */
    private boolean editModeEnabled = false;
    private ExpandableListView mPurchasesListView;
    public static final String TAG = "GROCERY_LIST_FRAGMENT";
    private TextView mEmpty;
    /**
     * The first list whose isMyList is true on the latest non-empty load; if no list matches, it
     * keeps its previous value.
     */
    private GroceryList myGroceryList;

    public GroceryListFragment() {
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grocery_list, container,
                false);
        mPurchasesListView = (ExpandableListView) rootView.findViewById(R.id.purchases_expandable_listview);
        mEmpty = (TextView) rootView.findViewById(R.id.empty);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).groceryListFragment = this;
        getGroceryLists();
    }

    /**
     * Reloads everything from GroceryList and redraws it in the callback; add, edit and delete all
     * call it again after they finish.
     */
    public void getGroceryLists () {
        GroceryList.getLists(getActivity(), new GroceryList.Callback() {
            @Override
            public void onListsReceived(final List<GroceryList> lists) {
                // A null or empty result hides the list and shows the empty text instead.
                if (lists != null && lists.size() != 0) {
                    mEmpty.setVisibility(View.GONE);
                    mPurchasesListView.setVisibility(View.VISIBLE);
                    // The adapter is created once and later reloads only swap its data, so its
                    // checkbox and deletion state stays in the same object.
                    if (adapter == null) {
                        adapter = new GroceryListAdapter(getActivity(), lists);
                    } else {
                        adapter.setLists(lists);
                    }
                    mPurchasesListView.setAdapter(adapter);
                    // Every group is expanded so all ingredients show without tapping the group
                    // headers.
                    for (int i = 0; i < lists.size(); i++) {
                        mPurchasesListView.expandGroup(i);
                    }
                    // The break keeps the first matching list; for example, if lists 1 and 3 are
                    // both marked as the user's, list 1 is kept.
                    for (GroceryList list : lists) {
                        if (list.isMyList()) {
                            myGroceryList = list;
                            break;
                        }
                    }
                } else {
                    mEmpty.setVisibility(View.VISIBLE);
                    mPurchasesListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRecipeSaved() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.purchases, menu);
        addDone = menu.findItem(R.id.add_done);
        editDelete = menu.findItem(R.id.edit_delete);
        changeActionBarMenuIcons();
    }

    /**
     * Picks one of four icon pairs: save and delete, or add and edit, each in a light or a dark
     * variant. Only addDone is checked because both items are looked up together.
     */
    public void changeActionBarMenuIcons() {
        if (addDone != null) {
            if (editModeEnabled) {
                if (AppColorHelper.iconsShouldBeLight()) {
                    addDone.setIcon(R.drawable.save_white_inactive);
                    editDelete.setIcon(R.drawable.delete_white_inactive);
                } else {
                    addDone.setIcon(R.drawable.save_inactive);
                    editDelete.setIcon(R.drawable.delete_inactive);
                }
            } else {
                if (AppColorHelper.iconsShouldBeLight()) {
                    addDone.setIcon(R.drawable.add_new_white_inactive);
                    editDelete.setIcon(R.drawable.edit_white_inactive);
                } else {
                    addDone.setIcon(R.drawable.add_new_inactive);
                    editDelete.setIcon(R.drawable.edit_inactive);
                }
            }
        }
    }

    /**
     * Any item is reported as handled by returning true, including items with other ids.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (editModeEnabled) {
            if (item.getItemId() == R.id.add_done) {
                setEditModeEnabled(false);
            } else if (item.getItemId() == R.id.edit_delete) {
                onDeleteClicked();
            }
        } else {
            if (item.getItemId() == R.id.add_done) {
                showAddDialog();
            } else if (item.getItemId() == R.id.edit_delete) {
                setEditModeEnabled(true);
            }
        }

        return true;
    }

    private void setEditModeEnabled(boolean enabled) {
        if (adapter != null) {
            // The flag is set first because changeActionBarMenuIcons and setOnItemClickListener
            // both read it to choose icons and the click listener.
            editModeEnabled = enabled;
            changeActionBarMenuIcons();
            adapter.showCheckBoxes(enabled);
            // Entering or leaving edit mode always starts with an empty set of ingredients to
            // delete.
            adapter.instatiateNewIngredientsToDelete();
            setOnItemClickListener();
        }
    }

    /**
     * In edit mode, tapping a child edits the ingredient shown at groupPosition and childPosition.
     * Outside edit mode the listener returns false, so the default click handling runs.
     */
    private void setOnItemClickListener() {
        if (editModeEnabled) {
            mPurchasesListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                    showEditDialog(adapter.getChild(groupPosition, childPosition));
                    return true;
                }
            });
        } else {
            mPurchasesListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                    return false;
                }
            });
        }
    }

    private void showAddDialog() {
        View view = View.inflate(getActivity(), R.layout.dialog_add_grocery, null);
        final EditText ingredientName = (EditText) view.findViewById(R.id.ingredient_name);
        final EditText ingredientQuantity = (EditText) view.findViewById(R.id.ingredient_quantity);
        final EditText quantityType = (EditText) view.findViewById(R.id.ingredient_quantity_type);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Добавить ингредиент");
        alertDialog.setView(view);

        alertDialog.setPositiveButton("Добавить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A name of only spaces counts as empty and is not stored.
                if (!TextUtils.isEmpty(ingredientName.getText().toString().trim())) {
                    // The keyboard is hidden only on a valid save; with a blank name the dialog's
                    // fields stay as typed.
                    Utils.hideKeyboardWithEditText(getActivity(), ingredientName, ingredientQuantity, quantityType);
                    String name = ingredientName.getText().toString().trim();
                    String quantity = ingredientQuantity.getText().toString().trim();
                    String type = quantityType.getText().toString().trim();
                    // The quantity and type may be empty strings; only the name is required.
                    final GroceryList.Ingredient ingredient = new GroceryList.Ingredient(name, quantity, type);
                    // After the ingredient is stored, the whole list is reloaded so the new item
                    // appears.
                    GroceryList.addIngredientToMyGroceryList(getActivity(), ingredient, new GroceryList.IngredientsAddedCallback() {
                        @Override
                        public void onIngredientsAdded() {
                            getGroceryLists();
                        }
                    });
                    dialog.dismiss();
                }
            }
        });

        alertDialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideKeyboardWithEditText(getActivity(), ingredientName, ingredientQuantity, quantityType);
                dialog.dismiss();
            }
        });

        AlertDialog alertToShow = alertDialog.create();
        // The keyboard opens with the dialog, so both buttons hide it before closing.
        alertToShow.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Touching outside does not cancel the dialog, so the buttons are the only ways out and
        // each one hides the keyboard.
        alertToShow.setCanceledOnTouchOutside(false);
        alertToShow.show();
    }

    /**
     * Pre-fills the add-dialog layout with the ingredient's current values, then writes the edits
     * into the same ingredient object and stores it through addIngredientToMyGroceryList.
     */
    public void showEditDialog(final GroceryList.Ingredient ingredient) {
        View view = View.inflate(getActivity(), R.layout.dialog_add_grocery, null);

        final EditText ingredientName = (EditText) view.findViewById(R.id.ingredient_name);
        final EditText ingredientQuantity = (EditText) view.findViewById(R.id.ingredient_quantity);
        final EditText quantityType = (EditText) view.findViewById(R.id.ingredient_quantity_type);

        ingredientName.setText(ingredient.getTitle());
        ingredientQuantity.setText(ingredient.getQuantity());
        quantityType.setText(ingredient.getQuantityType());

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Изменить ингредиент");
        alertDialog.setView(view);

        alertDialog.setPositiveButton("Изменить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With a blank name the ingredient object is left untouched.
                if (!TextUtils.isEmpty(ingredientName.getText().toString().trim())) {
                    Utils.hideKeyboardWithEditText(getActivity(), ingredientName, ingredientQuantity, quantityType);
                    String name = ingredientName.getText().toString().trim();
                    String quantity = ingredientQuantity.getText().toString().trim();
                    String type = quantityType.getText().toString().trim();
                    // The ingredient passed in is changed in place, so the object the adapter
                    // returned also carries the new values.
                    ingredient.setTitle(name);
                    ingredient.setQuantity(quantity);
                    ingredient.setQuantityType(type);
                    GroceryList.addIngredientToMyGroceryList(getActivity(), ingredient, new GroceryList.IngredientsAddedCallback() {
                        @Override
                        public void onIngredientsAdded() {
                            getGroceryLists();
                        }
                    });
                    dialog.dismiss();
                }
            }
        });

        alertDialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideKeyboardWithEditText(getActivity(), ingredientName, ingredientQuantity, quantityType);
                dialog.dismiss();
            }
        });

        AlertDialog alertToShow = alertDialog.create();
        alertToShow.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertToShow.setCanceledOnTouchOutside(false);
        alertToShow.show();
    }

    /**
     * Called only from edit mode, where adapter is non-null; it sends the adapter's current set of
     * checked ingredients.
     */
    public void onDeleteClicked() {
        GroceryList.removeIngredientsFromMyGroceryList(getActivity(), adapter.getIngredientsToDelete(), new GroceryList.OnIngredientDeleted() {
            @Override
            public void onIngredientDeleted() {
                // After deletion the lists are reloaded, the selection is cleared and edit mode is
                // turned off.
                getGroceryLists();
                adapter.instatiateNewIngredientsToDelete();
                setEditModeEnabled(false);
            }
        });
    }

    /**
     * The first press leaves edit mode, with its child click listener and deletion set, and the
     * next one finishes the activity.
     */
    public void onBackPressed() {
        // These are the same steps as setEditModeEnabled(false) without the adapter check; edit
        // mode being on already implies adapter is non-null.
        if (editModeEnabled) {
            editModeEnabled = false;
            changeActionBarMenuIcons();
            adapter.showCheckBoxes(false);
            adapter.instatiateNewIngredientsToDelete();
            setOnItemClickListener();
        } else {
            getActivity().finish();
        }
    }
}
