/*
 * Shows notes in a list view as rows with a date line and the note text, reusing recycled rows
 * through a RowHolder kept in the view's tag. A null list given to the constructor becomes an
 * empty list, so the count is 0 and the list view shows no rows.
 */
package com.ixrinex.cookmaster.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.models.Note;

import java.util.ArrayList;
import java.util.List;

public class SimpleNotesAdapter extends BaseAdapter {

    private List<Note> notes = new ArrayList<>();
    private Context context;

    private class RowHolder {
        TextView date;
        TextView body;
    }

    /**
     * The list is kept by reference, not copied. The context is needed later, both to inflate rows
     * and to format each note's date.
     */
    public SimpleNotesAdapter(Context context, List<Note> notes) {
        this.context = context;
        this.notes = notes;

        if (notes == null) {
            this.notes = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Note note = notes.get(position);

        RowHolder holder;
        // Only a new row runs the inflate and the child lookups; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.row_generic_note, null);

            holder = new RowHolder();
            holder.date = (TextView) convertView.findViewById(R.id.generic_note_date);
            holder.body = (TextView) convertView.findViewById(R.id.generic_note_text);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        holder.date.setText(note.getDate(context));
        holder.body.setText(note.getText());

        return convertView;
    }
}
