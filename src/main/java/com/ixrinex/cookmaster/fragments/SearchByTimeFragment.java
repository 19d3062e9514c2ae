/*
 * Shows the recipes that can be cooked within a number of minutes picked on a seek bar. When the
 * activity is created, the last value is read from shared preferences and searched at once. The
 * value is saved again on every search, so the page reopens at the last choice.
 * Search.searchRecipesByTime returns a list through a callback, which stores it in recipes, shows
 * or hides the empty-state text and rebuilds the list adapter. Tapping a row opens RecipeActivity
 * for that recipe.
 */
package com.ixrinex.cookmaster.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.RecipeActivity;
import com.ixrinex.cookmaster.adapters.SearchRecipesAdapter;
import com.ixrinex.cookmaster.models.Recipe;
import com.ixrinex.cookmaster.utils.Search;

import java.util.List;

/**
 * Lists recipes that fit the cooking time chosen on the seek bar. The last chosen value is kept in
 * SearchFragment.PREFERENCES_TAG under "search_by_time_query", and the default is 120.
 */
public class SearchByTimeFragment extends ListFragment
{
    private TextView timeTv;
    private SeekBar seekBar;
    private TextView emptyView;
    /**
     * Holds the latest search result. The item click handler indexes into this same list, so it
     * must be the one the adapter was built from.
     */
    private List<Recipe> recipes;

    public SearchByTimeFragment() { setHasOptionsMenu(true); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_search_by_time, null);

        timeTv = (TextView) v.findViewById(R.id.search_time);
        seekBar = (SeekBar) v.findViewById(R.id.search_seekbar);
        emptyView = (TextView) v.findViewById(R.id.empty_text);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            // Only releasing the thumb starts a search, so a drag across many values costs one
            // query, not one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                int minutes = seekBar.getProgress();
                timeTv.setText(minutes + " мин.");
                performSearch(minutes);
            }
        });

        getListView().setDivider(getResources().getDrawable(R.drawable.notes_row_divider));

        restoreSearchQuery();
    }

    private void saveSearchQuery(int minutes)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(SearchFragment.PREFERENCES_TAG, Context.MODE_PRIVATE);
        preferences.edit().putInt("search_by_time_query", minutes).commit();
    }

    private void restoreSearchQuery()
    {
        SharedPreferences preferences = getActivity().getSharedPreferences(SearchFragment.PREFERENCES_TAG, Context.MODE_PRIVATE);
        // setProgress reaches only the empty onProgressChanged, so the search runs solely through
        // the explicit call two lines below. The value 120 is used when nothing has been saved
        // yet.
        seekBar.setProgress(preferences.getInt("search_by_time_query", 120));
        timeTv.setText(preferences.getInt("search_by_time_query", 120) + " мин.");
        performSearch(preferences.getInt("search_by_time_query", 120));
    }

    private void performSearch(int minutes)
    {
        // The value is saved before the query, so it persists even if no result ever comes back.
        saveSearchQuery(minutes);

        Search.searchRecipesByTime(getActivity(), minutes, new Recipe.Callback()
        {
            @Override
            public void onRecipeReceived(Recipe recipe) {}

            @Override
            public void onRecipesReceived(List<Recipe> recipes)
            {
                SearchByTimeFragment.this.recipes = recipes;
                onDataLoaded(recipes);
                setAdapter();
            }
        });
    }

    /**
     * A null or empty list shows the empty text, and a list with at least one item hides it.
     */
    private void onDataLoaded(List list)
    {
        if (list != null && list.size() != 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
    }

    private void setAdapter()
    {
        // Results can arrive after the fragment has been detached, and without this guard
        // setListAdapter and getActivity would run with no host.
        if (!isAdded())
            return;

        if (recipes == null)
        {
            setListAdapter(null);
        } else {
            SearchRecipesAdapter adapter = new SearchRecipesAdapter(getActivity(), recipes);
            setListAdapter(adapter);

            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent intent = new Intent(getActivity(), RecipeActivity.class);
                    // position is used directly as an index into recipes, the list handed to the
                    // adapter above.
                    intent.putExtra("recipeId", recipes.get(position).get_id());
                    startActivity(intent);
                }
            });
        }
    }
}
