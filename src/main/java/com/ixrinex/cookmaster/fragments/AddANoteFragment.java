/*
 * Lets the user type a new note and save it, optionally linked to a recipe passed in through
 * setRecipe. The view is a single EditText, prefilled from the recipe's existing note once the
 * activity is created. The menu's done item builds a Note from the text, saves it, links it to the
 * recipe and closes the host activity. changeActionBarIcons swaps the done icon between light and
 * dark variants once the menu exists.
 */
package com.ixrinex.cookmaster.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.models.Note;
import com.ixrinex.cookmaster.models.Recipe;
import com.ixrinex.cookmaster.utils.AppColorHelper;
import com.ixrinex.cookmaster.utils.Utils;

/**
 * Создание заметки, EditText и ничего более
 */
public class AddANoteFragment extends Fragment {

    public static final String TAG = "ADD_A_NOTE_FRAGMENT";
    private EditText editText;
    /**
     * Recipe the new note belongs to; it stays null when setRecipe is never called, and then the
     * note gets a null recipe and no recipe is updated.
     */
    private Recipe recipe;

    public AddANoteFragment() {
        // Without this the host never calls onCreateOptionsMenu or onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

//--------------------------------------------------------------------------------------------
//
//
//
// ЖИЗНЕНННЫЙ ЦИКЛ
//
//
//
//--------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_a_note, container, false);
        // The layout's root view must itself be an EditText, otherwise this cast throws
        // ClassCastException.
        editText = (EditText) rootView;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Prefilling works only if setRecipe ran before this point; with no recipe or no existing
        // note the field stays empty.
        if (recipe != null && recipe.getNote() != null) {
            editText.setText(recipe.getNote().getText());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ok, menu);
        // Kept so changeActionBarIcons can change it later; it stays null until the menu is
        // created.
        doneIcon = menu.findItem(R.id.done);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Empty text does nothing here, so the screen stays open and no blank note is saved.
        if (item.getItemId() == R.id.done && !TextUtils.isEmpty(editText.getText().toString())) {
            Utils.hideKeyboard(getActivity());

            Note note = new Note(editText.getText().toString());
            note.setRecipe(recipe);
            // The note is saved before it is assigned to the recipe, so the recipe receives a note
            // on which save has already run.
            note.save(getActivity());

            if (recipe != null) {
                recipe.setNote(getActivity(), note);
            }
            // Closing the activity ends the flow; super is still called afterwards and its result
            // returned.
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

//--------------------------------------------------------------------------------------------
//
//
//
// МОДИФИКАЦИЯ
//
//
//
//--------------------------------------------------------------------------------------------

    public void setRecipe(Recipe recipe) {
        // Must be called before onActivityCreated for the existing note to be prefilled, and
        // before done is pressed for the new note to be linked.
        this.recipe = recipe;
    }

//--------------------------------------------------------------------------------------------
//
//
//
// ОТОБРАЖЕНИЕ ФРАГМЕНТА
//
//
//
//--------------------------------------------------------------------------------------------

    private MenuItem doneIcon;

    /**
     * Меняем иконку сохранения
     */
    public void changeActionBarIcons() {
        // Does nothing until onCreateOptionsMenu has stored the item.
        if (doneIcon != null) {
            if (AppColorHelper.iconsShouldBeLight()) {
                doneIcon.setIcon(R.drawable.save_white_inactive);
            } else {
                doneIcon.setIcon(R.drawable.save_inactive);
            }
        }
    }
}
