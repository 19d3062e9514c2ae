/*
 * Lists the recipes of one subcategory and opens the chosen recipe. A caller passes a subcategory
 * id to displayRecipes, which asks Recipe.getRecipesForSubcategory for the list. The callback
 * stores that list in the recipes field and installs a fresh RecipesAdapter, which reads the same
 * field for every row. A row click looks up the recipe at that position and starts RecipeActivity
 * with its id under "recipeId". The adapter initialises the ImageLoader singleton when it first
 * needs it, and the retained instance keeps both fields across activity recreation.
 */
package com.ixrinex.cookmaster.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.RecipeActivity;
import com.ixrinex.cookmaster.models.Recipe;
import com.ixrinex.cookmaster.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecipesFragment extends ListFragment {
    public static final String TAG = "RECIPES_FRAGMENT";

    /**
     * Shared by the fragment and the inner adapter. It is null until the first callback arrives,
     * and the adapter replaces null with an empty list so getCount returns 0.
     */
    private List<Recipe> recipes;
    private ImageLoader imageLoader;

    public RecipesFragment() {
        // A retained fragment is not destroyed when the activity is recreated, so the loaded
        // recipes and the image loader survive, for example, a rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(getResources().getDrawable(R.drawable.generic_list_divider));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), RecipeActivity.class);
                // The listener is set before any data arrives, but it reads the recipes field at
                // click time, so it always sees the latest list. Adapter row i is recipes.get(i),
                // so the click position maps straight onto that list.
                intent.putExtra("recipeId", recipes.get(position).get_id());
                startActivity(intent);
            }
        });
    }

    public void displayRecipes(String subcategoryId) {
        // For a null or empty id nothing is requested, and any list already shown stays on screen.
        if (!TextUtils.isEmpty(subcategoryId)) {
            Recipe.getRecipesForSubcategory(getActivity(), subcategoryId, new Recipe.Callback() {
                @Override
                public void onRecipeReceived(Recipe recipe) {
                }

                @Override
                public void onRecipesReceived(List<Recipe> recipes) {
                    // The answer can arrive after the fragment has been detached; the list and the
                    // activity are touched only while it is still added.
                    if (isAdded()) {
                        RecipesFragment.this.recipes = recipes;
                        // A new adapter is built for each answer instead of notifying the old one;
                        // it reads the field that was just assigned.
                        setListAdapter(new RecipesAdapter(getActivity()));
                    }
                }
            });
        }
    }

    public class RecipesAdapter extends BaseAdapter {
        private Context context;

        public RecipesAdapter(Context context) {
            this.context = context;

            if (recipes == null) {
                recipes = new ArrayList<>();
            }

            if (context != null) {

                // Both checks are needed. The first fetches and initialises the singleton when
                // this fragment has never held it. The second covers a field that already holds
                // the singleton but finds it no longer initialised.
                if (imageLoader == null) {
                    imageLoader = ImageLoader.getInstance();
                    imageLoader.init(Utils.initImageLoader(context));
                }

                if (imageLoader != null && !imageLoader.isInited()) {
                    imageLoader.init(Utils.initImageLoader(context));
                }
            }
        }

        @Override
        public int getCount() {
            if (recipes == null) {
                recipes = new ArrayList<>();
            }
            return recipes.size();
        }

        @Override
        public Object getItem(int i) {
            return recipes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every id is 0; clicks are resolved by position, never by id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Recipe recipe = recipes.get(i);
            RowHolder holder;

            // Rows are recycled. The four child views are found once per inflated row and kept in
            // a RowHolder tag, so recycled rows skip findViewById.
            if (view == null) {
                view = View.inflate(context, R.layout.row_recipe, null);
                holder = new RowHolder();
                holder.recipeThumbnail = (ImageView) view.findViewById(R.id.recipe_thumbnail);
                holder.recipeName = (TextView) view.findViewById(R.id.recipe_title);
                holder.ratingBar = (RatingBar) view.findViewById(R.id.recipe_ratingbar);
                holder.rating = (TextView) view.findViewById(R.id.recipe_rating);
                view.setTag(holder);
            } else {
                holder = (RowHolder) view.getTag();
            }

            // imageLoader stays null if the adapter was built with a null context; rows then show
            // text and rating but no thumbnail.
            if (imageLoader != null) {
                imageLoader.displayImage(recipe.getImage(), holder.recipeThumbnail, Utils.initImageLoaderOptions(),
                        new Utils.AnimateFirstDisplayListener());
            }
            holder.recipeName.setText(recipe.getTitle());
            holder.ratingBar.setRating(recipe.getRating());
            holder.rating.setText(recipe.getFormattedRating());
            return view;
        }

        private class RowHolder {
            ImageView recipeThumbnail;
            TextView recipeName;
            RatingBar ratingBar;
            TextView rating;
        }
    }
}
