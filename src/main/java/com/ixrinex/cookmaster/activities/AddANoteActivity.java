/*
 * Shows the add-a-note fragment inside the shared container screen. On creation it hands the
 * fragment the Recipe from the intent and refreshes the fragment's action bar icons. On each color
 * change it repeats that icon refresh after the base class has recolored the bar.
 */
package com.ixrinex.cookmaster.activities;

import android.os.Bundle;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.fragments.AddANoteFragment;
import com.ixrinex.cookmaster.models.Recipe;

public class AddANoteActivity extends ContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the container layout that ContainerActivity.onCreate set.
        setContentView(R.layout.activity_add_a_note);
        setActionBarTitle("Добавить заметку");

        AddANoteFragment fragment = ((AddANoteFragment) getSupportFragmentManager().findFragmentById(R.id.add_a_note_fragment));
        fragment.setRecipe((Recipe) getIntent().getParcelableExtra("recipe"));
        fragment.changeActionBarIcons();

        setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void changeColor(int color) {
        super.changeColor(color);
        AddANoteFragment fragment = ((AddANoteFragment) getSupportFragmentManager().findFragmentById(R.id.add_a_note_fragment));
        if (fragment != null) {
            fragment.changeActionBarIcons();
        }
    }
}
