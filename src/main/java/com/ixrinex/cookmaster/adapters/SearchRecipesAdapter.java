/*
 * Feeds a list view with recipe rows, each showing a thumbnail, the title, a star rating and the
 * rating as text. The constructor makes sure the process-wide ImageLoader is initialised before
 * any row asks it for an image. getView reuses recycled rows through a RowHolder stored as the
 * view's tag, so the child lookups run only once per inflated row. The recipe list is held by
 * reference, not copied.
 */
package com.ixrinex.cookmaster.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.models.Recipe;
import com.ixrinex.cookmaster.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchRecipesAdapter extends BaseAdapter {

    private Context context;
    private List<Recipe> recipes;
    private ImageLoader imageLoader;

    /**
     * Caches the four child views of one inflated row so that a recycled row can skip the
     * findViewById calls.
     */
    private class RowHolder {
        ImageView recipeThumbnail;
        TextView recipeName;
        RatingBar ratingBar;
        TextView rating;
    }

    /**
     * If context is null, the shared loader is fetched but left uninitialised, and a later adapter
     * built with a context initialises it.
     */
    public SearchRecipesAdapter(Context context, List<Recipe> recipes) {
        this.context = context;
        this.recipes = recipes;

        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            if (context != null) {
                imageLoader.init(Utils.initImageLoader(context));
            }
        }

        // ImageLoader is a process-wide singleton, so init runs here only when no earlier caller
        // has initialised it.
        if (imageLoader != null && !imageLoader.isInited() && context != null) {
            imageLoader.init(Utils.initImageLoader(context));
        }
    }

    @Override
    public int getCount() {
        return recipes.size();
    }

    @Override
    public Object getItem(int position) {
        return recipes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position must lie in 0..getCount()-1, or the list access throws.
        Recipe recipe = recipes.get(position);

        RowHolder holder;
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // holder is attached as the tag. A recycled row gets its holder back through getTag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.row_recipe, null);

            holder = new RowHolder();
            holder.recipeThumbnail = (ImageView) convertView.findViewById(R.id.recipe_thumbnail);
            holder.recipeName = (TextView) convertView.findViewById(R.id.recipe_title);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.recipe_ratingbar);
            holder.rating = (TextView) convertView.findViewById(R.id.recipe_rating);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        // The thumbnail is requested on every bind, recycled row or not, so a reused row is given
        // this recipe's image.
        if (imageLoader != null) {
            imageLoader.displayImage(recipe.getImage(), holder.recipeThumbnail,
                    Utils.initImageLoaderOptions(),
                    new Utils.AnimateFirstDisplayListener());
        }
        holder.recipeName.setText(recipe.getTitle());
        holder.ratingBar.setRating(recipe.getRating());
        holder.rating.setText(recipe.getFormattedRating());

        return convertView;
    }
}
