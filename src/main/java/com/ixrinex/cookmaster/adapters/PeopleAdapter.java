/*
 * Supplies twelve fixed rows for picking a number of servings. The position plus one gives the
 * count, and RecipeFragment.getServingText supplies the word after it.
 */
package com.ixrinex.cookmaster.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrinex.cookmaster.fragments.RecipeFragment;

/**
 * Rows of the servings dialog: row i offers i + 1 servings, e.g. "2 порции".
 */
public class PeopleAdapter extends BaseAdapter {
    private static final int MAX_PEOPLE = 12;

    private Context context;

    public PeopleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return MAX_PEOPLE;
    }

    @Override
    public Object getItem(int position) {
        // Returns a boxed Integer: position 0 gives 1 and position 11 gives 12.
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so callers must use the position or getItem to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which the cast below relies on.
            convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
        }
        int people = position + 1;
        ((TextView) convertView).setText(people + " " + RecipeFragment.getServingText(people));
        return convertView;
    }
}
