/*
 * Shows an existing note for editing, with its recipe's image loaded above the text when the note
 * has a recipe. The host creates the view, then passes the note to displayNote, which fills the
 * EditText and starts the image load through the shared ImageLoader. The menu offers delete, which
 * removes the note, and ok, which writes the edited text back into the same Note and saves it;
 * both close the host activity. changeActionBarIcons picks light or dark icons for both items.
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
import android.widget.ImageView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.models.Note;
import com.ixrinex.cookmaster.models.Recipe;
import com.ixrinex.cookmaster.utils.AppColorHelper;
import com.ixrinex.cookmaster.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Редактирование заметки, с изображением рецепта сверху, если заметка относится к рецепту
 */
public class EditANoteFragment extends Fragment {
    public static final String TAG = "EDIT_A_NOTE_FRAGMENT";
    private ImageView noteImage;
    private EditText editText;
    /**
     * Set only by displayNote; the delete and ok actions use it, so a note must be displayed
     * before either is pressed.
     */
    private Note note;

    public EditANoteFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Отображает данную заметку на этом фрагменте
     *
     * @param note
     */
    public void displayNote(Note note) {
        // A null note is ignored and leaves any previous note and text in place.
        if (note != null) {
            this.note = note;
            // editText comes from onCreateView, so this method must run after the view has been
            // created.
            editText.setText(note.getText());
            Recipe recipe = note.getRecipe();
            // Without a recipe no image is requested and noteImage keeps what its layout shows.
            if (recipe != null) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // ImageLoader is a process-wide singleton; it is initialised here only if no other
                // screen has done so, because displayImage needs a configured instance.
                if (!imageLoader.isInited()) {
                    imageLoader.init(Utils.initImageLoader(getActivity()));
                }
                imageLoader.displayImage(recipe.getImage(), noteImage, Utils.initImageLoaderOptions(), new Utils.AnimateFirstDisplayListener());
            }
        }
    }

//--------------------------------------------------------------------------------------------
//
//
//
// ЖИЗНЕННЫЙ ЦИКЛ
//
//
//
//--------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_a_note, container, false);
        noteImage = (ImageView) rootView.findViewById(R.id.recipe_note_image);
        editText = (EditText) rootView.findViewById(R.id.edit_a_note_et);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.deleteok, menu);
        doneIcon = menu.findItem(R.id.ok);
        deleteIcon = menu.findItem(R.id.delete);
        // Called here so both icons match the current color as soon as the menu exists.
        changeActionBarIcons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete needs no text check; it removes the note even when the field is empty.
        if (item.getItemId() == R.id.delete) {
            Utils.hideKeyboard(getActivity());
            note.delete(getActivity());
            getActivity().finish();
        } else if (item.getItemId() == R.id.ok && !TextUtils.isEmpty(editText.getText().toString())) {
            Utils.hideKeyboard(getActivity());
            // Updates the same Note object that was displayed, then saves it.
            note.setText(editText.getText().toString());
            note.save(getActivity());
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

//--------------------------------------------------------------------------------------------
//
//
// ОТОБРАЖЕНИЕ ФРАГМЕНТА
//
//
//--------------------------------------------------------------------------------------------

    private MenuItem doneIcon, deleteIcon;

    /**
     * Меняет иконки на панели действий на светлые или тёмные в зависимости от цвета
     */
    public void changeActionBarIcons() {
        // Only doneIcon is checked because both items are assigned together in
        // onCreateOptionsMenu.
        if (doneIcon != null) {
            if (AppColorHelper.iconsShouldBeLight()) {
                doneIcon.setIcon(R.drawable.save_white_inactive);
                deleteIcon.setIcon(R.drawable.delete_white_inactive);
            } else {
                doneIcon.setIcon(R.drawable.save_inactive);
                deleteIcon.setIcon(R.drawable.delete_inactive);
            }
        }
    }
}
