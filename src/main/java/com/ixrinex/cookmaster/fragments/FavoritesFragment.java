/*
 * Lists the user's bookmarked recipes and lets them delete several at once. The recipes arrive
 * asynchronously from Favorites.getAllFavorites; only then is the adapter installed, and a row
 * click opens RecipeActivity with that recipe's id. The single menu item toggles an edit mode in
 * which each row shows a checkbox; checked recipes collect in favoritesToDelete, and pressing the
 * item again removes them from the list and from Favorites. Adapter rows read editModeEnabled and
 * favoritesToDelete from the fragment, so both are updated before notifyDataSetChanged redraws the
 * rows.
 */
package com.ixrinex.cookmaster.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.RecipeActivity;
import com.ixrinex.cookmaster.models.Favorites;
import com.ixrinex.cookmaster.models.Recipe;
import com.ixrinex.cookmaster.utils.AppColorHelper;
import com.ixrinex.cookmaster.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Здесь отображаются закладки, доступны стандартные функции удаления/редактирования
 */
public class FavoritesFragment extends ListFragment {
    public static final String TAG = "FAVORITES_FRAGMENT";
    /**
     * The menu item whose icon shows delete outside edit mode and save inside it.
     */
    private MenuItem editFavourite;
    private ImageLoader imageLoader;
    /**
     * Null until the favorites callback runs; the adapter reads it directly, so the adapter is
     * created only after this is set.
     */
    private List<Recipe> favourites;
    /**
     * Recipes checked in edit mode; checkbox listeners add and remove entries by equality, and
     * every options press replaces it with an empty list.
     */
    private List<Recipe> favoritesToDelete = new ArrayList<>();
    /**
     * Shared with the adapter, which shows checkboxes only while this is true.
     */
    private boolean editModeEnabled = false;

    public FavoritesFragment() {
        setHasOptionsMenu(true);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("У Вас нет закладок");
        Favorites.getAllFavorites(getActivity(), new Favorites.Callback() {
            @Override
            public void onFavoritesReceived(List<Recipe> favorites) {
                // The callback can arrive after the fragment has been detached; then getActivity
                // and getListView are not usable, so setup is skipped.
                if (isAdded()) {
                    FavoritesFragment.this.favourites = favorites;
                    setListAdapter(new RecipesAdapter(getActivity()));
                    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getActivity(), RecipeActivity.class);
                            // Position indexes favourites, which matches the row order because the
                            // adapter reads that same list.
                            intent.putExtra("recipeId", favourites.get(position).get_id());
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favorites, menu);
        editFavourite = menu.findItem(R.id.delete_favorites);
        // Applies the icon for the current mode as soon as the menu exists.
        changeActionBarMenuIcons();
    }

    /**
     * Изменяет иконку кнопки удаления в зависимости от того, включен ли режим редактирования
     */
    public void changeActionBarMenuIcons() {
        if (editFavourite != null) {
            // In edit mode the item confirms the deletion, so it shows the save icon; otherwise it
            // shows the delete icon that enters edit mode.
            if (editModeEnabled) {
                if (AppColorHelper.iconsShouldBeLight()) {
                    editFavourite.setIcon(R.drawable.save_white_inactive);
                } else {
                    editFavourite.setIcon(R.drawable.save_inactive);
                }
            } else {
                if (AppColorHelper.iconsShouldBeLight()) {
                    editFavourite.setIcon(R.drawable.delete_white_inactive);
                } else {
                    editFavourite.setIcon(R.drawable.delete_inactive);
                }
            }
        }
    }

    /**
     * Очищает список закладок, отмеченных для удаления
     */
    void nullifyFavoritesToDelete() {
        // Replaced rather than cleared; listeners reach the field through the fragment, so they
        // use the new list.
        favoritesToDelete = new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu press toggles the mode. Example: the first press enters edit mode with
        // nothing marked; checking two rows adds both; the second press removes those two from
        // favourites, passes them to Favorites.deleteFavorite and resets the marks.
        if (editModeEnabled) {
            editModeEnabled = false;
            // Deletion happens only when edit mode is left through the delete_favorites item; any
            // other item just leaves edit mode.
            if (item.getItemId() == R.id.delete_favorites && favourites != null && favoritesToDelete != null) {
                favourites.removeAll(favoritesToDelete);
                Favorites.deleteFavorite(getActivity(), favoritesToDelete);
            }
        } else {
            editModeEnabled = true;
        }

        // Redraws rows so checkboxes appear or disappear; there is no adapter yet if the favorites
        // have not arrived.
        if (getListView().getAdapter() != null) {
            ((RecipesAdapter) getListView().getAdapter()).notifyDataSetChanged();
        }

        // Marks are cleared on both entering and leaving edit mode, so each edit session starts
        // with nothing checked.
        nullifyFavoritesToDelete();
        changeActionBarMenuIcons();
        // Every item is reported as handled.
        return true;
    }

    /**
     * Выходит из режима редактирования, а если он выключен, закрывает экран
     */
    public void onBackPressed() {
        // Leaves edit mode without deleting; marked recipes stay in favoritesToDelete until the
        // next menu press clears them before anything is deleted.
        if (editModeEnabled) {
            editModeEnabled = false;
            changeActionBarMenuIcons();
            if (getListView().getAdapter() != null) {
                ((RecipesAdapter) getListView().getAdapter()).notifyDataSetChanged();
            }
        } else {
            // Fragment has no back callback of its own, so the host activity must call this method
            // for edit mode to be exited.
            getActivity().finish();
        }
    }

//--------------------------------------------------------------------------------------------
//
//
//
// МОДИФИКАЦИЯ
//
//
//
//--------------------------------------------------------------------------------------------

    /**
     * Размешение адаптера для фрагмента
     */
    public class RecipesAdapter extends BaseAdapter {
        private Context context;

        public RecipesAdapter(Context context) {
            this.context = context;
            // The ImageLoader singleton is fetched once per fragment and initialised if nothing
            // has configured it yet, so getView can display thumbnails.
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
                if (context != null) imageLoader.init(Utils.initImageLoader(context));
            }
            if (imageLoader != null && !imageLoader.isInited()) {
                imageLoader.init(Utils.initImageLoader(context));
            }
        }

        @Override
        public int getCount() {
            // favourites is assigned before this adapter is constructed, so it is non-null here.
            return favourites.size();
        }

        @Override
        public Object getItem(int position) {
            return favourites.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Recipe recipe = favourites.get(position);

            RowHolder holder;
            // Rows are recycled; a new row is inflated and its views cached in a RowHolder only
            // when there is no view to reuse.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.row_favorite_recipe, null);
                holder = new RowHolder();
                holder.recipeThumbnail = (ImageView) convertView.findViewById(R.id.recipe_thumbnail);
                holder.recipeName = (TextView) convertView.findViewById(R.id.recipe_title);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.recipe_ratingbar);
                holder.rating = (TextView) convertView.findViewById(R.id.recipe_rating);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.rfr_cb);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            // The listener is attached before the checked state is restored, so setChecked fires
            // this row's listener, which finds the list already matching and changes nothing. In
            // the reverse order a recycled checkbox would fire the previous row's listener and
            // mark or unmark the wrong recipe.
            assignCheckReaction(holder.checkBox, recipe);
            restoreCheckBoxState(holder.checkBox, recipe);

            // View image load:
            imageLoader.displayImage(recipe.getImage(),
                             holder.recipeThumbnail,
                             Utils.initImageLoaderOptions(),
                             new Utils.AnimateFirstDisplayListener());

            // Other params:
            holder.recipeName.setText(recipe.getTitle());
            holder.ratingBar.setRating(recipe.getRating());
            holder.rating.setText(recipe.getFormattedRating());

            return convertView;
        }

        /**
         * Добавляет рецепт в список на удаление или убирает его оттуда при смене галочки
         *
         * @param c      CheckBox в режиме редактирования
         * @param recipe
         */
        private void assignCheckReaction(CheckBox c, final Recipe recipe) {
            c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The contains checks keep each recipe in the list at most once, so repeated
                    // checks or restores never duplicate an entry.
                    if (isChecked) {
                        if (!favoritesToDelete.contains(recipe)) {
                            favoritesToDelete.add(recipe);
                        }
                    } else {
                        if (favoritesToDelete.contains(recipe)) {
                            favoritesToDelete.remove(recipe);
                        }
                    }
                }
            });
        }

        /**
         * Одновременно это код показывает или убирает галочки
         *
         * @param c      CheckBox в режиме редактирования
         * @param recipe
         */
        private void restoreCheckBoxState(CheckBox c, Recipe recipe) {
            // The checkbox is visible only in edit mode, and there its checked state mirrors
            // whether the recipe is in favoritesToDelete.
            if (editModeEnabled) {
                c.setVisibility(View.VISIBLE);
            } else {
                c.setVisibility(View.GONE);
            }

            if (editModeEnabled) {
                c.setVisibility(View.VISIBLE);
                if (favoritesToDelete.contains(recipe)) {
                    c.setChecked(true);
                } else {
                    c.setChecked(false);
                }
            } else {
                c.setVisibility(View.GONE);
            }
        }

        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        private class RowHolder {
            TextView recipeName, rating;
            RatingBar ratingBar;
            ImageView recipeThumbnail;
            CheckBox checkBox;
        }
    }

}
