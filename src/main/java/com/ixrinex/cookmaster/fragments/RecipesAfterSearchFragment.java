/*
 * Shows a list of recipes, either fetched for a subcategory id through
 * Recipe.getRecipesForSubcategory or passed in ready-made. Both paths store the list in the
 * recipes field and install a new adapter that reads from it. Each row shows an image, a title, a
 * rating bar and the formatted rating. Tapping a row opens RecipeActivity with that recipe's id
 * under "recipeId".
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

public class RecipesAfterSearchFragment extends ListFragment{

	private ImageLoader imageLoader;
	private List<Recipe> recipes;

	public final static String TAG = "RECIPES_FRAGMENT";

	public RecipesAfterSearchFragment() {
		// The fragment object, including its recipes field, is kept when the host activity is
		// recreated.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("Список рецептов пуст.");

		getListView().setDivider(getResources().getDrawable(R.drawable.generic_list_divider));
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), RecipeActivity.class);
				// The position indexes the same recipes list that backs the adapter, so the row
				// and the id always match.
				intent.putExtra("recipeId", recipes.get(position).get_id());
				startActivity(intent);
			}
		});
	}

	public void displayRecipes(final String subcategoryId) {
		// A null or empty id starts no load, and whatever list is shown stays.
		if(!TextUtils.isEmpty(subcategoryId)) {
			Recipe.getRecipesForSubcategory(getActivity(), subcategoryId, new Recipe.Callback() {
				@Override
				public void onRecipeReceived(Recipe recipe) {
					//Этот метод здесь не используется, а просто для общности, чтобы был
				}
				
				@Override
				public void onRecipesReceived(List<Recipe> recipes) {
					// A result that arrives while the fragment is detached has no context for its
					// rows, so it is dropped.
					if (isAdded()) {
						RecipesAfterSearchFragment.this.recipes = recipes;
						setListAdapter(new RecipesAdapter(getActivity()));
					}
				}
			});
		}
	}
	
	/**
	 * This path mirrors the async callback, including the rule that nothing is stored while the
	 * fragment is not added.
	 */
	public void displayRecipes(List<Recipe> recipes) {
		if (isAdded()) {
			this.recipes = recipes;
			setListAdapter(new RecipesAdapter(getActivity()));
		}
	}

	public class RecipesAdapter extends BaseAdapter {

		private Context context;

		public RecipesAdapter(Context context) {
			this.context = context;
			// A null list becomes an empty one, so getCount returns 0 and the empty text appears
			// instead of a crash.
			if(recipes == null) {
				recipes = new ArrayList<Recipe>();
			}
			// If the context is null the first init is skipped; the isInited check below then
			// retries with the same context.
			if(imageLoader == null) {
				imageLoader = ImageLoader.getInstance();
				if(context != null) {
					imageLoader.init(Utils.initImageLoader(context));					
				}
			}
			if(imageLoader != null && !imageLoader.isInited()) {
				imageLoader.init(Utils.initImageLoader(context));
			}
		}

		@Override
		public int getCount() {
			// This guards again because the recipes field can be replaced with null after the
			// adapter was built.
			if(recipes == null) {
				recipes = new ArrayList<Recipe>();
			}
			return recipes.size();
		}

		@Override
		public Object getItem(int position) {
			return recipes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RowHolder rowHolder;
			final Recipe recipe = recipes.get(position);

			if(convertView == null) {
				convertView = View.inflate(context, R.layout.row_recipe, null);

				rowHolder = new RowHolder();
				rowHolder.recipeThumbnail = (ImageView)convertView.findViewById(R.id.recipe_thumbnail);
				rowHolder.recipeName = (TextView)convertView.findViewById(R.id.recipe_title);
				rowHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.recipe_ratingbar);
				rowHolder.rating = (TextView)convertView.findViewById(R.id.recipe_rating);

				convertView.setTag(rowHolder);

			} else {
				rowHolder = (RowHolder)convertView.getTag();
			}

			// Image loading is skipped when no loader is available; title and rating are still
			// filled.
			if(imageLoader != null) {
				imageLoader.displayImage(recipe.getImage(), rowHolder.recipeThumbnail, Utils.initImageLoaderOptions(), new Utils.AnimateFirstDisplayListener());				
			}
			rowHolder.recipeName.setText(recipe.getTitle());
			// The bar takes the numeric rating, while the text beside it uses the recipe's own
			// formatting of that value.
			rowHolder.ratingBar.setRating(recipe.getRating());
			rowHolder.rating.setText(recipe.getFormattedRating());

			return convertView;
		}

		private class RowHolder {
			ImageView recipeThumbnail;
			TextView recipeName;	
			RatingBar ratingBar;
			TextView rating;
		}
	}
}
