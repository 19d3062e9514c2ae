/*
 * Shows recipe categories in a grid, each cell with an image and an upper-cased title spread over
 * two lines. Tapping a cell opens RecipeSubcategoriesActivity with that category's id, and the
 * favorites action-bar item opens FavoritesActivity. Categories load once, in onActivityCreated,
 * into the categories field, which the inner CategoriesAdapter reads for its count and cells. The
 * shared ImageLoader singleton is initialized by the adapter if it has not been initialized
 * already.
 */
package com.ixrinex.cookmaster.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.FavoritesActivity;
import com.ixrinex.cookmaster.activities.RecipeSubcategoriesActivity;
import com.ixrinex.cookmaster.models.Category;
import com.ixrinex.cookmaster.utils.ApiManager;
import com.ixrinex.cookmaster.utils.AppColorHelper;
import com.ixrinex.cookmaster.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MainScreenFragment extends Fragment {

    public static final String TAG = "MAIN_SCREEN_FRAGMENT";
    private MenuItem favorites;
    private GridView gridView;
    private ImageLoader imageLoader;
    private List<Category> categories;
    private TextView emptyText;

    /**
     * setRetainInstance keeps this instance and its fields across activity recreation, while the
     * views are rebuilt in onCreateView.
     */
    public MainScreenFragment() {
        setRetainInstance(true);
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_main_screen, container, false);
        gridView = (GridView) rootView.findViewById(R.id.main_screen_grid);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched here so it exists before CategoriesAdapter's constructor checks and possibly
        // initializes it.
        imageLoader = ImageLoader.getInstance();
        getCategories();
    }

    /**
     * Only the received list decides the result: a null or empty list shows the empty text and
     * gives the grid a count of zero.
     */
    private void getCategories() {
        Category.getCategories(getActivity(), false, new Category.Callback() {
            @Override
            public void onCategoriesReceived(Exception e, final List<Category> categories) {
                if (categories != null && categories.size() != 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
                // Stored before the adapter is built because the adapter reads this field rather
                // than taking the list as an argument.
                MainScreenFragment.this.categories = categories;
                CategoriesAdapter adapter = new CategoriesAdapter(getActivity());
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        MainScreenFragment.this.categories = categories;
                        Intent intent = new Intent(getActivity(), RecipeSubcategoriesActivity.class);
                        // Reads the id from the callback's list at the tapped position and passes
                        // it under the key "category_id".
                        intent.putExtra("category_id", categories.get(position).get_id());
                        getActivity().startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        favorites = menu.findItem(R.id.favorites);
        if (AppColorHelper.iconsShouldBeLight()) {
            favorites.setIcon(R.drawable.ic_favorites_white);
        } else {
            favorites.setIcon(R.drawable.ic_favorites);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.favorites:
                Intent intent = new Intent(getActivity(), FavoritesActivity.class);
                getActivity().startActivity(intent);
                break;
        }
        // Favorites is handled, and the item is then still passed to super, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    public void changeActionBarMenuIcons() {
        if (favorites != null) {
            if (AppColorHelper.iconsShouldBeLight()) {
                favorites.setIcon(R.drawable.ic_favorites_white);
            } else {
                favorites.setIcon(R.drawable.ic_favorites);
            }
        }
    }

    /**
     * An inner class, so it reads the fragment's categories and imageLoader fields directly;
     * getCount is zero while categories is null.
     */
    private class CategoriesAdapter extends BaseAdapter {

        private Context context;

        private CategoriesAdapter(Context context) {
            this.context = context;
            // Initializes the loader only once per process and skips this when no context is
            // available.
            if (!imageLoader.isInited() && context != null) {
                imageLoader.init(Utils.initImageLoader(context));
            }
        }

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = View.inflate(context, R.layout.cell_main_screen, null);
            final ImageView image = (ImageView) v.findViewById(R.id.category_image);
            final TextView title = (TextView) v.findViewById(R.id.category_title);

            // A URL that is only the uploads prefix (no image path) is skipped, and the image view
            // keeps its layout default.
            if (!categories.get(position).getImageUrl().equals(ApiManager.IMAGES) && imageLoader != null && imageLoader.isInited()) {
                imageLoader.displayImage(categories.get(position).getImageUrl(), image, Utils.initImageLoaderOptions(), new Utils.AnimateFirstDisplayListener());
            }
            // Spread the upper-cased title over two lines
            String name = categories.get(position).getTitle().trim().toUpperCase();
            String[] words = name.split(" ");
            if (words.length == 2) {
                // Two words give exactly one space, so "HOT DISHES" becomes "HOT\nDISHES".
                name = name.replace(" ", "\n");
            } else if (words.length == 1) {
                // One word gets a trailing newline so the cell still takes two lines; "SOUPS"
                // becomes "SOUPS\n".
                name = name + "\n";
            } else if (words.length == 3) {
                // With three words only the last space becomes a line break: "FISH AND RICE"
                // becomes "FISH AND\nRICE". Four or more words are left on one line.
                char[] chars = name.toCharArray();
                int lastSpacePosition = name.lastIndexOf(" ");
                chars[lastSpacePosition] = '\n';
                name = new String(chars);
            }
            title.setText(name);
            return v;
        }
    }
}
