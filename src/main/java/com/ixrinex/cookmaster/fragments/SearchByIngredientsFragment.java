/*
 * Lets the user pick ingredients from a filterable list and start a recipe search with them.
 * onActivityCreated loads every ingredient once, keeps that master list, and wraps a copy of it in
 * IngredientsAdapter. The adapter shows the ingredients not yet picked that match the typed text.
 * Tapping a row moves the ingredient into ingredientsToSearchBy, drops it from the adapter and
 * adds a tappable label; tapping the label reverses this, and the remove-all button resets
 * everything to the master list. The search button sends the picked ingredients as a Parcelable
 * array to RecipesAfterSearchActivity. Labels, picked list and adapter contents are changed
 * together so they stay in step.
 */
package com.ixrinex.cookmaster.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.RecipesAfterSearchActivity;
import com.ixrinex.cookmaster.models.Ingredient;
import com.ixrinex.cookmaster.utils.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchByIngredientsFragment extends ListFragment {
    private TextView search;
    private IngredientsAdapter ingredientsAdapter;
    /**
     * The master list exactly as loaded. The adapter works on copies, so this list keeps every
     * ingredient and deleteAllIngredients can restore from it.
     */
    private List<Ingredient> ingredients;
    private TextView emptyView;

    /**
     * Picked ingredients in pick order. The list is created in onActivityCreated and is replaced,
     * not cleared, on remove-all.
     */
    private List<Ingredient> ingredientsToSearchBy;
    /**
     * Scroll container for the labels; it is visible only while at least one label exists.
     */
    private View ingredientsRoot;
    private LinearLayout ingredientsWrapper;
    private ImageView removeAllIngredients;

    private ImageView searchBtn;


    public SearchByIngredientsFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_by_ingredients, null);
        search = (TextView) v.findViewById(R.id.search_edittext);
        ingredientsRoot = v.findViewById(R.id.ingredients_wrapper_for_scrollview);
        ingredientsWrapper = (LinearLayout) v.findViewById(R.id.ingredients_wrapper);
        emptyView = (TextView) v.findViewById(R.id.empty_text);
        removeAllIngredients = (ImageView) v.findViewById(R.id.remove_all_ingredients);
        searchBtn = (ImageView) v.findViewById(R.id.search_btn);
        // The click listeners need removeAllIngredients and searchBtn, so they are attached only
        // after those views have been found above.
        assignOnClick();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ingredientsToSearchBy = new ArrayList<>();
        getListView().setDivider(getResources().getDrawable(R.drawable.notes_row_divider));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The adapter is null until the ingredients arrive, so text typed earlier is not
                // applied until the next edit.
                if (ingredientsAdapter != null) {
                    ingredientsAdapter.getFilter().filter(charSequence);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        Ingredient.getIngredients(getActivity(), new Ingredient.IngredientCallback() {
            @Override
            public void onIngredientsReceived(List<Ingredient> list) {
                SearchByIngredientsFragment.this.ingredients = list;
                // The adapter is built before onDataLoaded, which shows the empty text when the
                // loaded list is null or empty.
                setAdapter();
                onDataLoaded(list);
            }
        });
    }

    private void assignOnClick() {
        removeAllIngredients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAllIngredients();
                // getIngredients returns the adapter's current filtered list. Right after a reset
                // that is still the full master list, because the re-filter publishes later.
                onDataLoaded(ingredientsAdapter.getIngredients());
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(getActivity());
                performSearch();
            }
        });
    }

    private void performSearch() {
        if (ingredientsToSearchBy == null || ingredientsToSearchBy.size() == 0) {
            // Shows an info message and starts nothing when no ingredient has been picked.
            Crouton.makeText(getActivity(), "Выберите хотя бы один ингредиент", Style.INFO).show();
        } else {
            Intent i = new Intent(getActivity(), RecipesAfterSearchActivity.class);
            // Each Ingredient is stored into a Parcelable[], so Ingredient must implement
            // Parcelable or toArray throws ArrayStoreException.
            Parcelable[] objects = ingredientsToSearchBy.toArray(new Parcelable[ingredientsToSearchBy.size()]);
            i.putExtra("ingredients", objects);
            startActivity(i);
        }
    }

    /**
     * Takes a raw List so it can accept both the loaded list and the adapter's filtered list.
     */
    private void onDataLoaded(List list) {
        if (list == null || list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    private void saveSearchQuery(String query) {
        SharedPreferences sp = getActivity().getSharedPreferences(SearchFragment.PREFERENCES_TAG, Context.MODE_PRIVATE);
        sp.edit().putString("search_by_ingredients_query", query).commit();
    }

    private void restoreSearchQuery() {
        SharedPreferences sp = getActivity().getSharedPreferences(SearchFragment.PREFERENCES_TAG, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(sp.getString("search_by_ingredients_query", ""))) {
            search.setText(sp.getString("search_by_ingredients_query", ""));
            performSearch();
        }
    }


    private void setAdapter() {
        // The adapter copies the list in its constructor, so ingredients must be non-null by this
        // point.
        ingredientsAdapter = new IngredientsAdapter(ingredients);
        setListAdapter(ingredientsAdapter);
        // The callback may arrive after detach; the list view is touched only while the fragment
        // is added.
        if (isAdded()) {
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position indexes the adapter's filtered list, the one the rows show.
                    addIngredient(position);
                    onDataLoaded(ingredientsAdapter.getIngredients());
                }
            });
        }
    }


    private void addIngredient(int position) {
        // With the text "to", the rows show, for example, [Potato, Tomato], and position 1 picks
        // Tomato. This lookup must run before removeIngredient changes the filtered list.
        Ingredient ingredient = ingredientsAdapter.getIngredients().get(position);
        ingredientsToSearchBy.add(ingredient);
        // Removing from the adapter also re-sorts and re-runs the last filter text, so the picked
        // ingredient leaves the rows.
        ingredientsAdapter.removeIngredient(ingredient);
        addIngredientLabel(ingredient);
        hideOrShowRemoveAllButton();
    }

    private void addIngredientLabel(Ingredient ingredient) {
        LinearLayout v = (LinearLayout) View.inflate(getActivity(), R.layout.row_ingredient_search, null);
        TextView nameText = (TextView) v.findViewById(R.id.ris_txt);
        nameText.setText(ingredient.getName());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 5-pixel right margin separates labels; setMargins takes raw pixels, not dp.
        lp.setMargins(0, 0, 5, 0);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteIngredient(view);
            }
        });
        // The tag links the label back to its Ingredient so deleteIngredient can find what to
        // restore.
        v.setTag(ingredient);
        // Index 0 places the newest label first.
        ingredientsWrapper.addView(v, 0, lp);
    }

    private void deleteIngredient(View view) {
        Ingredient ingredient = (Ingredient) view.getTag();
        // remove(Object) matches by equals, since the argument is an Ingredient and not an int
        // index.
        ingredientsToSearchBy.remove(ingredient);
        // The ingredient goes back into the adapter, sorted by name, and shows again only if it
        // matches the current text.
        ingredientsAdapter.addIngredient(ingredient);
        ingredientsWrapper.removeView(view);
        hideOrShowRemoveAllButton();
    }

    private void deleteAllIngredients() {
        // A new list is created, so an array already sent to a started search is unaffected.
        ingredientsToSearchBy = new ArrayList<>();
        // Resets the adapter from the master list, which brings back every picked ingredient.
        ingredientsAdapter.setIngredients(ingredients);
        ingredientsWrapper.removeAllViews();
        hideOrShowRemoveAllButton();
    }

    private void hideOrShowRemoveAllButton() {
        // Visibility follows the number of labels. With no labels, the label area and the search
        // button both hide.
        if (ingredientsWrapper.getChildCount() == 0) {
            ingredientsRoot.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
        } else {
            ingredientsRoot.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * adapterIngredients holds every ingredient not yet picked. filtered is the subset matching
     * currentFilter and is what the rows show. currentFilter is remembered so re-filtering after
     * an add or remove keeps the typed text. adapterIngredients changes only under the adapter's
     * lock, under which the filter copies it.
     */
    private class IngredientsAdapter extends BaseAdapter implements Filterable {
        private List<Ingredient> adapterIngredients;
        private List<Ingredient> filtered;
        /**
         * Starts as "", which matches every name because contains("") is true. A re-filter before
         * any typing therefore shows everything.
         */
        private CharSequence currentFilter = "";
        private Filter filter;

        private IngredientsAdapter(List<Ingredient> ingredients) {
            // Copies the list, so the adapter's add and remove never change the fragment's master
            // list.
            this.adapterIngredients = new ArrayList<>(ingredients);
            filtered = new ArrayList<>(adapterIngredients);
        }

        @Override
        public int getCount() {
            if (filtered == null) {
                filtered = new ArrayList<>(adapterIngredients);
            }
            return filtered.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are looked up by position through getIngredients(), not through getItem, so
            // this is not consulted in the shown code.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled view is reused as it is; padding, in raw pixels, is set again on every
            // bind.
            if (view == null) {
                view = new TextView(getActivity());
            }
            Ingredient ingredient = filtered.get(i);
            ((TextView) view).setText(ingredient.getName());
            view.setPadding(15, 10, 15, 10);
            return view;
        }

        /**
         * Synchronized on the adapter, the same lock performFiltering takes while copying
         * adapterIngredients.
         */
        public synchronized void setIngredients(List<Ingredient> newValues) {
            this.adapterIngredients = new ArrayList<>(newValues);
            this.filtered = new ArrayList<>(newValues);
            sort();
        }

        public synchronized void addIngredient(Ingredient ingredient) {
            adapterIngredients.add(ingredient);
            // The ingredient is added to filtered even if it does not match the current text. With
            // the text "tom", adding Garlic shows Garlic until the re-filter from sort() publishes
            // and replaces filtered.
            filtered.add(ingredient);
            sort();
            // Reports the filtered list as it stands before the asynchronous re-filter.
            onDataLoaded(filtered);
        }

        /**
         * Sorts adapterIngredients and filtered by name and re-applies the last filter text, whose
         * result keeps that order. String.compareTo is case-sensitive and orders by UTF-16 code
         * unit.
         */
        private void sort() {
            Comparator<Ingredient> byName = new Comparator<Ingredient>() {
                @Override
                public int compare(Ingredient ingredient, Ingredient ingredient2) {
                    // Names must be non-null here, since compareTo is called on them. For example,
                    // "Tomato" sorts before "garlic" because uppercase letters come first.
                    return ingredient.getName().compareTo(ingredient2.getName());
                }
            };
            Collections.sort(adapterIngredients, byName);
            Collections.sort(filtered, byName);
            // Filtering is asynchronous; filtered is replaced later, on the UI thread, by
            // publishResults.
            getFilter().filter(currentFilter);
        }

        public synchronized void removeIngredient(Ingredient ingredient) {
            // Removes by equals from both lists; the re-filter in sort() then rebuilds filtered
            // from adapterIngredients.
            adapterIngredients.remove(ingredient);
            filtered.remove(ingredient);
            sort();
            onDataLoaded(filtered);
        }

        public List<Ingredient> getIngredients() {
            // Returns the live list, which publishResults replaces. Callers index it right away on
            // the UI thread.
            return filtered;
        }

        @Override
        public Filter getFilter() {
            // One Filter serves every call, so its one worker thread runs performFiltering for each
            // text in turn, and publishResults later on the UI thread publishes the latest last.
            if (filter != null) {
                return filter;
            }
            filter = new Filter() {


                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // Runs on the filter's worker thread; the text is remembered so sort() can
                    // re-apply it after later changes.
                    currentFilter = charSequence;
                    FilterResults results = new FilterResults();
                    final List<Ingredient> filt = new ArrayList<>();
                    // Case-insensitive substring match, lowercased in the default locale; for
                    // example, "TOM" matches "Tomato" and "Green tomato".
                    String s = charSequence.toString().toLowerCase();
                    List<Ingredient> source;
                    synchronized (IngredientsAdapter.this) {
                        // The list is copied under the adapter lock so that a concurrent add or
                        // remove on the UI thread cannot change it mid-iteration.
                        source = new ArrayList<>(adapterIngredients);
                    }
                    for (Ingredient ingredient : source) {
                        // Ingredients with a null name are skipped rather than matched.
                        if (ingredient.getName() != null && ingredient.getName().toLowerCase().contains(s)) {
                            filt.add(ingredient);
                        }
                    }
                    results.count = filt.size();
                    results.values = filt;
                    Log.e("results", results.values.toString());
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The cast holds because performFiltering always stores a List<Ingredient> in
                    // values.
                    filtered = (List<Ingredient>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
            return filter;
        }
    }

}
