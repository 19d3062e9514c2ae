/*
 * Searches recipes by name and opens the chosen one. When the view is ready it restores the last
 * saved query: with text it searches for it, with none it loads all recipes. The keyboard's search
 * action also starts a search. Each load hides the list and shows the progress bar, and the
 * callback stores the result, builds a SearchRecipesAdapter and reverses that in onDataLoaded. The
 * query is saved in shared preferences under "search_by_name_query", so the next start repeats it;
 * showing all recipes saves "".
 */
package com.ixrinex.cookmaster.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.RecipeActivity;
import com.ixrinex.cookmaster.adapters.SearchRecipesAdapter;
import com.ixrinex.cookmaster.models.Recipe;
import com.ixrinex.cookmaster.utils.Search;
import com.ixrinex.cookmaster.utils.Utils;

import java.util.List;

public class SearchByNameFragment extends ListFragment {
    private TextView search;
    private TextView emptyView;
    private ProgressBar progressBar;

    /**
     * The latest result. The row click listener reads it by position at click time.
     */
    private List<Recipe> recipes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base_search, null);
        search = (TextView) v.findViewById(R.id.search_edittext);
        emptyView = (TextView) v.findViewById(R.id.empty_text);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(getResources().getDrawable(R.drawable.notes_row_divider));
        emptyView.setText(getActivity().getString(R.string.recipes_not_found));
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is handled. Returning false for other actions leaves them
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideKeyboard(getActivity());
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        restoreSearchQuery();
    }

    private void performSearch() {
        getListView().setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The emptiness check uses the untrimmed text. For example, "  " is not empty, so it is
        // trimmed to "", searched as "" and saved as "".
        if (TextUtils.isEmpty(search.getText().toString())) {
            displayAll();
        } else {
            String searchQuery = search.getText().toString().trim();
            // The query is saved before results arrive, so a restart repeats it even if this
            // search never returns.
            saveSearchQuery(searchQuery);

            Search.searchRecipesByName(getActivity(), searchQuery, new Recipe.Callback() {
                @Override
                public void onRecipeReceived(Recipe recipe) {
                }

                @Override
                public void onRecipesReceived(List<Recipe> list) {
                    recipes = list;
                    setAdapter();
                    onDataLoaded(list);
                }
            });
        }
    }

    private void onDataLoaded(List list) {
        progressBar.setVisibility(View.GONE);
        // getListView throws IllegalStateException when the content view does not exist, for
        // example once the view has been destroyed. The exception is caught and only printed.
        try {
            getListView().setVisibility(View.VISIBLE);
            if (list == null || list.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void saveSearchQuery(String query) {
        SharedPreferences sp = getActivity().getSharedPreferences(SearchFragment.PREFERENCES_TAG, Context.MODE_PRIVATE);
        sp.edit().putString("search_by_name_query", query).commit();
    }

    private void restoreSearchQuery() {
        SharedPreferences sp = getActivity().getSharedPreferences(SearchFragment.PREFERENCES_TAG, Context.MODE_PRIVATE);
        // A missing key falls back to "" and so counts as empty. A non-empty value is put back
        // into the box and searched again, which saves it again.
        if (TextUtils.isEmpty(sp.getString("search_by_name_query", ""))) {
            displayAll();
        } else {
            search.setText(sp.getString("search_by_name_query", ""));
            performSearch();
        }
    }

    private void displayAll() {
        getListView().setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Clears the saved query so the next start also shows all recipes.
        saveSearchQuery("");
        Recipe.getAllRecipes(getActivity(), new Recipe.Callback() {
            @Override
            public void onRecipeReceived(Recipe recipe) {
            }

            @Override
            public void onRecipesReceived(List<Recipe> list) {
                recipes = list;
                setAdapter();
                onDataLoaded(list);
            }
        });
    }

    private void setAdapter() {
        if (recipes == null) {
            // With no list the adapter is removed; onDataLoaded then shows the "not found" text.
            setListAdapter(null);
        } else {
            SearchRecipesAdapter adapter = new SearchRecipesAdapter(getActivity(), recipes);
            setListAdapter(adapter);
            // The list view is touched only while the fragment is attached, since the callback may
            // come later.
            if (isAdded()) {
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), RecipeActivity.class);
                        // Position is used as an index into recipes, the same list handed to
                        // SearchRecipesAdapter.
                        intent.putExtra("recipeId", recipes.get(position).get_id());
                        startActivity(intent);
                    }
                });
            }
        }
    }

}
