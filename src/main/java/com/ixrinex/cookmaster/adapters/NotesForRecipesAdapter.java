/*
 * Extends SimpleNotesAdapter, keeping its item access, and replaces getView with a row that also
 * shows the note's recipe. Each row's views are looked up once and cached in a RowHolder kept as
 * the view's tag. Images go through the process-wide ImageLoader with the shared options and a
 * first-display fade-in.
 */
package com.ixrinex.cookmaster.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.models.Note;
import com.ixrinex.cookmaster.models.Recipe;
import com.ixrinex.cookmaster.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of notes written for recipes: the recipe's image and title above the note's date and text.
 */
public class NotesForRecipesAdapter extends SimpleNotesAdapter {

    private Context context;
    private ImageLoader imageLoader;

    /**
     * Caching the four views avoids a findViewById per bind. Every row of this adapter is inflated
     * here, so each recycled view carries a RowHolder tag.
     */
    private class RowHolder {
        ImageView recipeImage;
        TextView recipeTitle;
        TextView date;
        TextView body;
    }

    public NotesForRecipesAdapter(Context context, List<Note> notes) {
        super(context, notes);
        this.context = context;

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a singleton, so only the first caller configures it and later adapters
        // reuse that configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(Utils.initImageLoader(context));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Note note = (Note) getItem(position);

        RowHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.row_recipe_note, null);

            holder = new RowHolder();
            holder.recipeImage = (ImageView) convertView.findViewById(R.id.recipe_note_thumbnail);
            holder.recipeTitle = (TextView) convertView.findViewById(R.id.recipe_note_title);
            holder.date = (TextView) convertView.findViewById(R.id.generic_note_date);
            holder.body = (TextView) convertView.findViewById(R.id.generic_note_text);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        Recipe recipe = note.getRecipe();
        // For a note without a recipe, only the date and text are set.
        if (recipe != null) {
            holder.recipeTitle.setText(recipe.getTitle());
            imageLoader.displayImage(recipe.getImage(), holder.recipeImage,
                    Utils.initImageLoaderOptions(), new Utils.AnimateFirstDisplayListener());
        }
        holder.date.setText(note.getDate(context));
        holder.body.setText(note.getText());

        return convertView;
    }
}
