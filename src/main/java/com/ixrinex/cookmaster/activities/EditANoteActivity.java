/*
 * Opens the note from the intent's note extra in the edit fragment under an editing title. It
 * refreshes that fragment's action bar icons on each color change, and skips the refresh when no
 * fragment with that id is attached.
 */
package com.ixrinex.cookmaster.activities;

import android.os.Bundle;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.fragments.EditANoteFragment;
import com.ixrinex.cookmaster.models.Note;

public class EditANoteActivity extends ContainerActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opened_simple_note);
        setActionBarTitle("Редактировать");

        EditANoteFragment fragment = ((EditANoteFragment)getSupportFragmentManager().findFragmentById(R.id.simple_note_fragment));
        // The layout must hold this fragment, or the lookup returns null here.
        fragment.displayNote((Note) getIntent().getParcelableExtra("note"));

        setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void changeColor(int color) {
        super.changeColor(color);
        EditANoteFragment fragment = ((EditANoteFragment)getSupportFragmentManager().findFragmentById(R.id.simple_note_fragment));
        if (fragment != null) {
            fragment.changeActionBarIcons();
        }
    }
}
