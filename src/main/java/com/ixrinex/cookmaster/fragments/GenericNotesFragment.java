/*
 * Shows one of two note lists, plain notes or notes attached to recipes, chosen by the type that
 * instantiate stores in the fragment's arguments. setAdapter reads that type, asks Note for the
 * matching notes asynchronously and installs SimpleNotesAdapter or NotesForRecipesAdapter when
 * they arrive. A row click opens EditANoteActivity with the note at that position. updateNotes
 * repeats the whole load, replacing the adapter.
 */
package com.ixrinex.cookmaster.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.EditANoteActivity;
import com.ixrinex.cookmaster.adapters.NotesForRecipesAdapter;
import com.ixrinex.cookmaster.adapters.SimpleNotesAdapter;
import com.ixrinex.cookmaster.models.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * Может отображать обычные заметки или же заметки для рецептов
 */
public class GenericNotesFragment extends ListFragment {
    //--------------------------------------------------------------------------------------------
    //
    //
    // ПОЛЯ
    //
    //
    //--------------------------------------------------------------------------------------------

    public static final int NOTE_SIMPLE = 0;
    /**
     * The two values accepted by instantiate; setAdapter selects the loader, adapter and list by
     * them.
     */
    public static final int NOTE_FOR_RECIPE = 1;

    private static final String NOTE_TYPE_KEY = "note_type";
    /**
     * Each note type fills only its own list, and only that type's click listener reads it.
     */
    private List<Note> simpleNotes;
    private List<Note> recipeNotes;

    /**
     * Use this instead of the constructor so the type lives in the arguments bundle, which the
     * framework keeps when it recreates the fragment and which setAdapter reads on each call.
     */
    public static GenericNotesFragment instantiate(int noteType) {
        GenericNotesFragment fragment = new GenericNotesFragment();
        Bundle b = new Bundle();
        b.putInt(NOTE_TYPE_KEY, noteType);
        fragment.setArguments(b);
        return fragment;
    }

    //--------------------------------------------------------------------------------------------
    //
    //
    // ЖИЗНЕННЫЙ ЦИКЛ
    //
    //
    //--------------------------------------------------------------------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The divider is set on the list view itself, so it stays when setAdapter later swaps
        // adapters.
        getListView().setDivider(getResources().getDrawable(R.drawable.notes_row_divider));
        setAdapter();
        // Shows the list area at once instead of ListFragment's progress indicator, even before
        // the notes have loaded.
        setListShown(true);
    }

    /**
     * Заново загружает заметки и обновляет список
     */
    public void updateNotes() {
        // Runs a fresh query; the old adapter stays in place until the new callback replaces it.
        setAdapter();
    }

    //--------------------------------------------------------------------------------------------
    //
    //
    // МОДИФИКАЦИЯ
    //
    //
    //--------------------------------------------------------------------------------------------

    private void setAdapter() {
        // Set on each call, so the empty message applies to whichever list is loaded.
        setEmptyText("Заметок нет.");
        // A missing key defaults to NOTE_SIMPLE. Any other value matches no case,
        // leaving the list without an adapter or click listener.
        int noteType = getArguments().getInt(NOTE_TYPE_KEY, NOTE_SIMPLE);
        switch (noteType) {
            case NOTE_SIMPLE:
                Note.getSimpleNotes(getActivity(), new Note.Callback() {
                    @Override
                    public void onNotesReceived(List<Note> notes) {
                        simpleNotes = notes;

                        // A null result becomes an empty list, so the adapter gets a usable list
                        // and the empty text shows.
                        if (simpleNotes == null) {
                            simpleNotes = new ArrayList<>();
                        }

                        BaseAdapter adapter = new SimpleNotesAdapter(getActivity(), simpleNotes);
                        setListAdapter(adapter);
                    }
                });

                // Set before the notes arrive. A click indexes the same list the adapter was built
                // from.
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), EditANoteActivity.class);
                        // The extra carries the Note object itself, so Note must be Serializable
                        // or Parcelable for putExtra to accept it.
                        intent.putExtra("note", simpleNotes.get(position));
                        startActivity(intent);
                    }
                });
                break;
            case NOTE_FOR_RECIPE:
                Note.getRecipeNotes(getActivity(), new Note.Callback() {
                    @Override
                    public void onNotesReceived(List<Note> notes) {
                        recipeNotes = notes;

                        // Same null fallback as for plain notes.
                        if (recipeNotes == null) {
                            recipeNotes = new ArrayList<>();
                        }

                        BaseAdapter adapter = new NotesForRecipesAdapter(getActivity(), recipeNotes);
                        setListAdapter(adapter);
                    }
                });

                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), EditANoteActivity.class);
                        intent.putExtra("note", recipeNotes.get(position));
                        startActivity(intent);
                    }
                });
                break;
        }
    }
}
