/*
 * Shows one recipe as a scrolling list: a header with the photo, title, time, rating, serving
 * count and ingredient checkboxes, one row per cooking step, and a footer with sharing, favourites
 * and up to two similar recipes. Nothing is drawn until displayRecipe receives a Recipe. It binds
 * the header, fills the ingredients and wires the buttons, then loads similar recipes and builds
 * the footer and step adapter when they arrive. The recipe, the ingredient list and the checkbox
 * list are shared by the handlers and the scaling code. When the top tabs are shown, their clicks
 * use row heights recorded by RecipeAdapter to work out how far to scroll.
 */
package com.ixrinex.cookmaster.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.AddANoteActivity;
import com.ixrinex.cookmaster.activities.EditANoteActivity;
import com.ixrinex.cookmaster.activities.RecipeActivity;
import com.ixrinex.cookmaster.adapters.PeopleAdapter;
import com.ixrinex.cookmaster.models.Favorites;
import com.ixrinex.cookmaster.models.GroceryList;
import com.ixrinex.cookmaster.models.Recipe;
import com.ixrinex.cookmaster.utils.ApiManager;
import com.ixrinex.cookmaster.utils.AppColorHelper;
import com.ixrinex.cookmaster.utils.FacebookHelper;
import com.ixrinex.cookmaster.utils.OkHelper;
import com.ixrinex.cookmaster.utils.Utils;
import com.ixrinex.cookmaster.utils.VkHelper;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Every click handler and helper below reads the recipe field, so they only work after
 * displayRecipe has stored a recipe and bound the header views.
 */
public class RecipeFragment extends ListFragment {

    public static final String TAG = "RECIPE_FRAGMENT";
    // Image URL returned by the server when there is no image
    private static final String RECIPE_IMAGE_DEFAULT_URL = ApiManager.IMAGES;
    /**
     * Duration in milliseconds handed to smoothScrollBy by all three top-tab handlers.
     */
    private static final int TOP_TAB_SCROLL_DURATION = 500;
    /**
     * Set by displayRecipe; its consumers count is overwritten on each serving change, so it
     * always holds the count the shown amounts were scaled to.
     */
    private Recipe recipe;

    private RadioButton topTabDish;
    private RadioButton topTabIngredients;
    private RadioButton topTabSteps;

    //Views in header
    private TextView recipeTitle;
    private TextView totalTime;
    private RatingBar ratingBar;
    private TextView rateItBtn;
    private Button changePeople;
    private Button addANote;
    private Button addGroceries;
    private LinearLayout ingredientsWrapper;


    private View header;
    private View footer;
    private View topTabs;

    private ImageLoader imageLoader;

    private AlertDialog peopleDialog;
    private AlertDialog ratingDialog;
    /**
     * Rebuilt by each displayIngredients call; entry i is the checkbox for recipeIngredients entry
     * i, and addIngredientsToGroceryList relies on that matching order. The trailing select-all
     * box is not in this list.
     */
    private List<CheckBox> checkBoxes;

    private FacebookHelper facebookHelper;

    /**
     * Copy of the recipe's ingredient list made in displayRecipe; both displayIngredients and the
     * grocery export index into it.
     */
    private List<Recipe.RecipeIngredient> recipeIngredients;

    /**
     * Declares that this fragment contributes to the options menu.
     */
    public RecipeFragment(){
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recipe, null);
        // These may come back null when the layout has no such views; addHeader and addFooter then
        // inflate their own and add them to the list.
        topTabs = root.findViewById(R.id.recipeTopTabs);
        topTabDish = (RadioButton) root.findViewById(R.id.topTabDish);
        topTabIngredients = (RadioButton) root.findViewById(R.id.topTabIngredients);
        topTabSteps = (RadioButton) root.findViewById(R.id.topTabSteps);
        header = root.findViewById(R.id.recipe_header);
        footer = root.findViewById(R.id.recipe_footer);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Plain list styling: custom divider, rows that do not take focus, and a transparent cache
        // colour hint so the background shows while scrolling.
        getListView().setDivider(getResources().getDrawable(R.drawable.generic_list_divider));
        getListView().setItemsCanFocus(false);
        getListView().setCacheColorHint(getResources().getColor(android.R.color.transparent));
        getListView().setSmoothScrollbarEnabled(false);
        if (topTabs != null) {
            // Below Honeycomb the tabs are hidden. The adapter records row heights, which the tab
            // scroll math needs, only from Honeycomb on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                topTabs.setVisibility(View.GONE);
            } else {
                ((RadioGroup) topTabs).check(R.id.topTabDish);
                topTabs.setBackgroundColor(AppColorHelper.getColor());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here with the saved state so onActivityResult and the share dialog can use it
        // later.
        facebookHelper = new FacebookHelper(getActivity(), savedInstanceState, this);
    }

    /**
     * Does nothing while the fragment is not attached. The header must be bound before
     * displayIngredients and assignHeaderClick run, because both use the views addHeader looks up.
     */
    public void displayRecipe(Recipe recipe){
        if (isAdded()) {
            this.recipe = recipe;
            recipeIngredients = new ArrayList<Recipe.RecipeIngredient>(recipe.getRecipeIngredients());
            addHeader();
            displayIngredients();
            assignHeaderClick();
            // Similar recipes arrive by callback, so the footer and the step adapter are only
            // created once the list comes back.
            Recipe.getSimilarRecipesFromDb(getActivity(), recipe.getSubcategoryId(), recipe.get_id(), new Recipe.Callback() {
                @Override
                public void onRecipeReceived(Recipe similarRecipe) {
                }

                @Override
                public void onRecipesReceived(List<Recipe> recipes) {
                    // The footer is added before setListAdapter is called, which ListView on older
                    // releases requires for footer views.
                    addFooter(recipes);
                    setAdapter();
                }
            });
            // Called with the current count, this leaves amounts unchanged except for rounding to
            // one decimal. It rebuilds the ingredient rows that were just drawn. A stored count of
            // 0 is passed as 1, as onNumberOfPeopleSelected treats it.
            onNumberOfPeopleSelected(recipe.getConsumers() == 0 ? 1 : recipe.getConsumers());
            if(recipe != null){
                recipeTitle.setText(recipe.getTitle());
                totalTime.setText(recipe.getMinutesToCook() + " мин.");
                ratingBar.setRating(recipe.getRating());
                rateItBtn.setText(recipe.getFormattedRating());
            }

        }
    }

    /**
     * Uses the header from the layout when there is one. Otherwise it inflates one and adds it to
     * the list only on that first pass, so repeated calls reuse the same header and never add it
     * twice.
     */
    private void addHeader(){
        if(getActivity() == null)
            return;

        boolean addToListView = false;
        if (header == null) {
            header = View.inflate(getActivity(), R.layout.recipe_header, null);
            addToListView = true;
        }

        // The shared ImageLoader instance is initialised once. The second check covers an instance
        // that was fetched while the fragment was not yet added.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            if (getActivity() != null && isAdded()) {
                imageLoader.init(Utils.initImageLoader(getActivity()));
            }
        }
        if (imageLoader != null && !imageLoader.isInited()) {
            imageLoader.init(Utils.initImageLoader(getActivity()));
        }

        rateItBtn = (TextView) header.findViewById(R.id.rate_it_button);
        ImageView mainImage = (ImageView) header.findViewById(R.id.recipe_main_image);
        recipeTitle = (TextView) header.findViewById(R.id.recipe_title);
        totalTime = (TextView) header.findViewById(R.id.recipe_all_time);
        ratingBar = (RatingBar) header.findViewById(R.id.ratingBar);
        addANote = (Button) header.findViewById(R.id.add_a_note_btn);
        changePeople = (Button) header.findViewById(R.id.change_people);
        ingredientsWrapper = (LinearLayout) header.findViewById(R.id.ingredients_wrapper);
        addGroceries = (Button) header.findViewById(R.id.add_groceries_btn);

        // No request is made when the server sent its default image URL, so the layout's own image
        // stays in place.
        if (!recipe.getImage().equals(RECIPE_IMAGE_DEFAULT_URL) && imageLoader != null) {
            imageLoader.displayImage(recipe
                            .getImage(),
                    mainImage, Utils
                            .initImageLoaderOptions(),
                    new Utils.AnimateFirstDisplayListener());
        }

        if (addToListView) {
            getListView().addHeaderView(header);
        }
    }

    private void assignHeaderClick(){
        if(isAdded()) {
            // Tab scrolling is only wired when the resource flag enables the top tabs.
            boolean showTopTabs = getResources().getBoolean(R.bool.show_top_tabs);
            if (showTopTabs) {
                assignScrollListeners();
            }

            // The touch listener consumes every event, so the header bar cannot be changed
            // directly. Lifting the finger opens the rating dialog instead.
            ratingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showRatingDialog();
                    }
                    return true;
                }
            });

            rateItBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRatingDialog();
                }
            });

            changePeople.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPeopleCountDialog();
                }
            });

            addGroceries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addIngredientsToGroceryList();
                }
            });

            addANote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A recipe with no note opens the add screen. One with a note opens the edit
                    // screen with that note passed along.
                    if (recipe.getNote() == null) {
                        Intent intent = new Intent(getActivity(), AddANoteActivity.class);
                        intent.putExtra("recipe", recipe);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), EditANoteActivity.class);
                        intent.putExtra("recipe", recipe);
                        intent.putExtra("note", recipe.getNote());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Each tab computes how many pixels the list is scrolled from the top: the first child's
     * offset, the header height once the header is off screen, and the recorded step heights. It
     * then scrolls by the difference to its target.
     */
    private void assignScrollListeners(){
        if(topTabDish != null) {
            setOnScrollListener();
            topTabDish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target is the very top of the list, so the result is always negative or
                    // zero, an upward scroll.
                    if (getListView() != null && getListView().getChildAt(0) != null) {
                        stopScroll();
                        int scrollTo = 0;
                        int firstVisible = getListView().getFirstVisiblePosition();
                        if (firstVisible == 0) {
                            // Example: with the header first and its top at -300 px, scrollTo
                            // becomes 300, then -300, which scrolls back up 300 px.
                            scrollTo = -getListView().getChildAt(0).getTop();
                        } else {
                            scrollTo += header.getHeight();
                        }

                        //Add heights of views above in a list to recipe steps
                        List<Integer> heights = ((RecipeAdapter) getListAdapter()).getHeights();

                        // The size check skips heights that were never recorded, so a missing
                        // entry makes the distance come out shorter rather than throwing.
                        for (int i = 0; i < firstVisible; i++) {
                            if (heights.size() > i)
                                scrollTo += heights.get(i);
                        }

                        scrollTo = -scrollTo;
                        getListView().smoothScrollBy(scrollTo, TOP_TAB_SCROLL_DURATION);
                    }
                }
            });

            topTabIngredients.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListView() != null && getListView().getChildAt(0) != null) {
                        stopScroll();
                        int scrollTo = 0;
                        int firstVisible = getListView().getFirstVisiblePosition();
                        // The target is the ingredients block's top offset as reported by getTop.
                        int ingredientsTop = ingredientsWrapper.getTop();
                        scrollTo = -getListView().getChildAt(0).getTop();
                        if (firstVisible >= 1) {
                            scrollTo += header.getHeight();
                        }

                        //Add heights of views above in a list to recipe steps
                        List<Integer> heights = ((RecipeAdapter) getListAdapter()).getHeights();

                        for (int i = 0; i < (firstVisible - 1); i++) {
                            if (heights.size() > i)
                                scrollTo += heights.get(i);
                        }

                        // Example: scrolled 500 with the ingredients at 400 gives -100, up 100 px;
                        // scrolled 100 gives 400 - 100 = 300, down 300 px.
                        if (scrollTo > ingredientsTop) {
                            scrollTo -= ingredientsTop;
                            scrollTo = -scrollTo;
                        } else {
                            scrollTo = ingredientsTop - scrollTo;
                        }
                        getListView().smoothScrollBy(scrollTo, TOP_TAB_SCROLL_DURATION);
                    }
                }
            });

            topTabSteps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListView() != null && getListView().getChildAt(0) != null) {
                        stopScroll();
                        int scrollTo = 0;
                        int firstVisible = getListView().getFirstVisiblePosition();
                        scrollTo = -getListView().getChildAt(0).getTop();
                        if (firstVisible >= 1) {
                            scrollTo += header.getHeight();
                        }

                        //Add heights of views above in a list to recipe steps
                        List<Integer> heights = ((RecipeAdapter) getListAdapter()).getHeights();

                        for (int i = 0; i < (firstVisible - 1); i++) {
                            if (heights.size() > i)
                                scrollTo += heights.get(i);
                        }

                        // The target is just past the header, plus 10 px. Example: header 800,
                        // scrolled 200 gives 800 - 200 + 10 = 610 down; scrolled 1000 gives -(1000
                        // - 800 - 10) = -190 up.
                        if (scrollTo > header.getHeight()) {
                            scrollTo -= header.getHeight();
                            int leftAtTopTabsAndScroll = 10;
                            scrollTo -= leftAtTopTabsAndScroll;
                            scrollTo = -scrollTo;
                        } else {
                            scrollTo = header.getHeight() - scrollTo;
                            int leftAtTopTabsAndScroll = 10;
                            scrollTo += leftAtTopTabsAndScroll;
                        }
                        getListView().smoothScrollBy(scrollTo, TOP_TAB_SCROLL_DURATION);
                    }
                }
            });
        }
    }

    private void setOnScrollListener(){
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only when scrolling stops is the checked tab synced to the position: steps once
                // the header is off screen, otherwise ingredients or dish depending on the scroll
                // depth.
                if(scrollState == SCROLL_STATE_IDLE){
                    if(view.getFirstVisiblePosition() == 0){
                        int scrolled = -getListView().getChildAt(0).getTop();
                        // The 20 px margin marks the ingredients tab as reached shortly before the
                        // block's top meets the list top.
                        if(scrolled > ingredientsWrapper.getTop() - 20){
                            ((RadioGroup)topTabs).check(R.id.topTabIngredients);
                        } else {
                            ((RadioGroup)topTabs).check(R.id.topTabDish);
                        }
                    } else {
                        ((RadioGroup)topTabs).check(R.id.topTabSteps);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void showPeopleCountDialog(){
        AlertDialog.Builder peopleCountDialog = new AlertDialog.Builder(getActivity());
        peopleCountDialog.setView(prepareNumberOfPeopleDialogView());
        peopleDialog = peopleCountDialog.create();
        peopleDialog.show();
        // 200 by 400 dp are converted to pixels for the current screen density. The size is
        // applied after show().
        int intHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getActivity().getResources().getDisplayMetrics());
        int intWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getActivity().getResources().getDisplayMetrics());
        peopleDialog.getWindow().setLayout(intWidth, intHeight);
    }

    private void showRatingDialog(){
        AlertDialog.Builder ratingDialogBuilder = new AlertDialog.Builder(getActivity());
        ratingDialogBuilder.setView(prepareRateDialogView());
        ratingDialog = ratingDialogBuilder.create();
        ratingDialog.show();
    }

    private ListView prepareNumberOfPeopleDialogView(){
        ListView peopleCountRoot = new ListView(getActivity());
        PeopleAdapter adapter = new PeopleAdapter(getActivity());
        peopleCountRoot.setAdapter(adapter);
        peopleCountRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                peopleDialog.dismiss();
                // Row positions start at 0, so row 0 means one person.
                onNumberOfPeopleSelected(position + 1);
            }
        });
        return peopleCountRoot;
    }

    private View prepareRateDialogView(){
        RatingBar ratingBar = new RatingBar(getActivity());
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        barParams.setMargins(0, 5, 0, 0);
        ratingBar.setLayoutParams(barParams);
        // A step size of 1 over 5 stars limits the choice to whole numbers from 0 to 5.
        ratingBar.setStepSize(1);
        ratingBar.setNumStars(5);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Every rating change, including the first tap, submits immediately and closes the
                // dialog.
                onRate(rating);
            }
        });
        FrameLayout rateDialog = new FrameLayout(getActivity());
        rateDialog.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rateDialog.setPadding(0, 15, 0, 15);
        rateDialog.addView(ratingBar);
        return rateDialog;
    }

    private void onRate(float rating) {
        ratingDialog.dismiss();
        Ion.with(getActivity())
                .load(ApiManager.RATE_RECIPE + recipe.get_id() + "?ratio=" + (int) rating)
                .setLogging("ION", Log.DEBUG)
                .addHeader("Accept", "application/json")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("rating", jsonObject.toString());
                            Toast.makeText(getActivity(), "Вы успешно оценили рецепт", Toast.LENGTH_SHORT).show();
                            // On success the recipe is fetched again, so the header shows the
                            // server's new average rather than the value just picked.
                            updateRating();
                        }

                    }
                });
    }

    private void updateRating() {
        Recipe.getRecipeById(getActivity(), recipe.get_id(), new Recipe.Callback() {
            @Override
            public void onRecipeReceived(Recipe updatedRecipe) {
                ratingBar.setRating(updatedRecipe.getRating());
                rateItBtn.setText(updatedRecipe.getFormattedRating());
            }

            @Override
            public void onRecipesReceived(List<Recipe> recipes) {

            }
        });
    }

    /**
     * Rescales every ingredient amount from the stored count to newCount through a per-person
     * amount, then redraws the ingredient rows. It does nothing until addHeader has bound
     * changePeople.
     */
    private void onNumberOfPeopleSelected(int newCount){
        if(changePeople != null) {
            changePeople.setText(newCount + " " + getServingText(newCount));
            int prevCount;
            // A stored count of 0 is treated as 1, so the division below never divides by zero.
            if(recipe.getConsumers() == 0)
                prevCount = 1;
            else
                prevCount = recipe.getConsumers();

            List<Recipe.RecipeIngredient> ingredients = new ArrayList<Recipe.RecipeIngredient>(recipe.getRecipeIngredients());
            for(Recipe.RecipeIngredient ingredient : ingredients){
                // parseFloat throws NumberFormatException on a quantity that is not numeric, which
                // stops the whole rescale.
                float quantity = Float.parseFloat(ingredient.getQuantity());
                float oneServing = quantity/prevCount;
                float multipliedServings = oneServing*newCount;
                // Example: 100 for 3 people rescaled to 2 is 33.33 × 2 = 66.67, formatted with at
                // most one decimal as "66.7". The comma is replaced because some locales format
                // the decimal point as a comma.
                ingredient.setQuantity(("" + new DecimalFormat("#.#").format(multipliedServings)).replace(",", "."));
            }

            ingredientsWrapper.removeAllViews();
            // The new count becomes the baseline, so the next change divides by it. The rows are
            // cleared first so displayIngredients does not append a second set.
            this.recipe.setConsumers(newCount);
            displayIngredients();
        }
    }

    /**
     * Picks the Russian noun form for a serving count from its last two digits.
     */
    public static String getServingText(int servings){
        String servingText = "порций";
        // Examples: 21 becomes 21 % 100 = 21, then 1, the singular form; 103 becomes 3, the second
        // form; 12 stays 12, above 4, the default form.
        int numberToCheck = servings % 100;
        if(numberToCheck > 20)
            numberToCheck = numberToCheck % 10;

        if(numberToCheck > 4){
            servingText = "порций";
        } else {
            switch (numberToCheck){
                case 1:
                    servingText = "порция";
                    break;
                // 0, as in 10, 20 or 100, keeps the default form set at the start.
                case 0:
                    break;
                default:
                    servingText = "порции";
            }
        }
        return servingText;
    }

    /**
     * Reads AbsListView's private fling runnable by reflection and ends it, so a running fling
     * does not carry on after the tab's smoothScrollBy starts. Any reflection error is only
     * printed, and the fling then keeps running.
     */
    private void stopScroll(){
        AbsListView view = getListView();
        try {

            Field field = AbsListView.class.getDeclaredField("mFlingRunnable");
            field.setAccessible(true);
            Object flingRunnable = field.get(view);
            if (flingRunnable != null) {
                Method method = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
                method.setAccessible(true);
                method.invoke(flingRunnable);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Like addHeader, it reuses a footer from the layout or inflates one that is added to the list
     * only on first use. It does nothing when detached.
     */
    private void addFooter(List<Recipe> recipes){
        boolean addToListView = false;
        if(getActivity() != null) {
            if (footer == null) {
                footer = LayoutInflater.from(getActivity()).inflate(R.layout.recipe_footer, null);
                addToListView = true;
            }

            Button share = (Button) footer.findViewById(R.id.share);
            Button addToFavorites = (Button) footer.findViewById(R.id.add_to_favorites);

            addSimilarRecipes(recipes);

            if (addToListView) {
                getListView().addFooterView(footer);
            }

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog();
                }
            });

            // A recipe that is already a favourite gets a disabled button styled as pressed.
            // Otherwise a click saves it and marks the in-memory recipe as a favourite.
            if (recipe.isFavorite()) {
                addToFavorites.setEnabled(false);
                addToFavorites.setTextColor(getResources().getColor(android.R.color.white));
                addToFavorites.setBackgroundDrawable(getResources().getDrawable(R.drawable.recipe_button_pressed));
                addToFavorites.setText("В избранных");
            } else {
                addToFavorites.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Favorites.saveFavorite(getActivity(), recipe);
                        recipe.setFavorite(true);
                        Toast.makeText(getActivity(), getActivity().getString(R.string.recipe_added_to_favorites), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Fills at most the first two recipes. A null or empty list hides the whole section, and a
     * single recipe hides only the second slot.
     */
    private void addSimilarRecipes(List<Recipe> recipes){
        View firstSimilarWrapper = footer.findViewById(R.id.similar_1_wrapper);
        View secondSimilarWrapper = footer.findViewById(R.id.similar_2_wrapper);

        if(recipes == null || recipes.size() == 0){
            footer.findViewById(R.id.similar_title).setVisibility(View.GONE);
            firstSimilarWrapper.setVisibility(View.GONE);
            secondSimilarWrapper.setVisibility(View.GONE);
            return;
        }

        ImageView firstSimilarIv = (ImageView) footer.findViewById(R.id.similar_thumb_1);
        TextView firstSimilarTv = (TextView) footer.findViewById(R.id.similar_recipe_1);
        final Recipe recipe1 = recipes.get(0);
        firstSimilarWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recipeIntent = new Intent(getActivity(), RecipeActivity.class);
                recipeIntent.putExtra("recipeId", recipe1.get_id());
                startActivity(recipeIntent);
            }
        });
        firstSimilarTv.setText(recipe1.getTitle());
        // Uses the imageLoader initialised in addHeader, which runs before this callback.
        if (!recipe1.getImage().equals(RECIPE_IMAGE_DEFAULT_URL))
            imageLoader.displayImage(recipe1.getImage(), firstSimilarIv);

        if(recipes.size() == 1){
            secondSimilarWrapper.setVisibility(View.GONE);
            return;
        }

        final Recipe recipe2 = recipes.get(1);
        ImageView secondSimilarIv = (ImageView) footer.findViewById(R.id.similar_thumb_2);
        TextView secondSimilarTv = (TextView) footer.findViewById(R.id.similar_recipe_2);
        secondSimilarWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recipeIntent = new Intent(getActivity(), RecipeActivity.class);
                recipeIntent.putExtra("recipeId", recipe2.get_id());
                startActivity(recipeIntent);
            }
        });
        secondSimilarTv.setText(recipe2.getTitle());
        if(!recipe2.getImage().equals(RECIPE_IMAGE_DEFAULT_URL))
            imageLoader.displayImage(recipe2.getImage(), secondSimilarIv);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the Facebook helper created in onViewCreated.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void setAdapter(){
        // A new adapter copies the recipe's current cooking steps each time.
        setListAdapter(new RecipeAdapter(getActivity()));
    }

    /**
     * One row per cooking step. A null step list from the recipe gives an empty adapter.
     */
    private class RecipeAdapter extends BaseAdapter{

        private Context context;
        private List<Recipe.CookingProcessStep> steps;
        /**
         * Heights by step position, filled as rows are laid out; the top-tab handlers read this
         * list directly.
         */
        private List<Integer> heights = new ArrayList<>();

        public RecipeAdapter(Context context){
            this.context = context;
            if(recipe.getCookingSteps() != null) {
                steps = new ArrayList<Recipe.CookingProcessStep>(recipe.getCookingSteps());
            } else {
                steps = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return steps.size();
        }

        @Override
        public Object getItem(int i) {
            return steps.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; nothing in the fragment uses item ids.
            return 0;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            Recipe.CookingProcessStep step = steps.get(position);
            // Recycled rows keep their views in a RowHolder tag, so they are looked up only once
            // per inflated row.
            if(convertView == null){
                convertView = View.inflate(context, R.layout.row_step, null);
                holder = new RowHolder();
                holder.stepTitle = (TextView) convertView.findViewById(R.id.step_title);
                holder.stepImage = (ImageView) convertView.findViewById(R.id.recipe_step_image);
                holder.stepTime = (TextView) convertView.findViewById(R.id.recipe_step_time);
                holder.stepText = (TextView) convertView.findViewById(R.id.recipe_step_text);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }

            // Visibility is set in both branches because a recycled row may have hidden or shown
            // the image for an earlier step.
            if(!step.getImageUrl().equals(RECIPE_IMAGE_DEFAULT_URL)) {
                holder.stepImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(step.getImageUrl(), holder.stepImage, Utils.initImageLoaderOptions(), new Utils.AnimateFirstDisplayListener());
            } else {
                holder.stepImage.setVisibility(View.GONE);
            }

            holder.stepTitle.setText(step.getTitle().toUpperCase());
            holder.stepTime.setText(step.getMinutesToCook() + " мин.");
            holder.stepText.setText(step.getText());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final View finalConvertView = convertView;
                // Remember the row height so the top tabs can compute scroll offsets
                convertView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself after one layout, so each getView call
                        // records one height and listeners do not pile up on recycled rows.
                        finalConvertView.removeOnLayoutChangeListener(this);
                        if(position < heights.size()) {
                            heights.set(position, finalConvertView.getMeasuredHeight());
                        } else {
                            // Adding at an index beyond the current size throws, for example when
                            // a later row is laid out first. The height is then left unrecorded,
                            // and the scroll loops' size checks skip it.
                            try {
                                heights.add(position, finalConvertView.getMeasuredHeight());
                            } catch (IndexOutOfBoundsException e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            return convertView;
        }

        private class RowHolder{
            TextView stepTitle;
            ImageView stepImage;
            TextView stepTime;
            TextView stepText;
        }

        public List<Integer> getHeights() {
            return heights;
        }
    }

    private void showShareDialog(){
        View shareContentRoot = View.inflate(getActivity(), R.layout.dialog_share, null);
        // The same post text is passed to all three share helpers along with the recipe id.
        final String post = "Я готовлю " + recipe.getTitle() + " с помощью программы Cook Master.";
        shareContentRoot.findViewById(R.id.shareOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each network first checks connectivity and shows a connection-error toast when
                // offline.
                if(Utils.isOnline(getActivity())) {
                    OkHelper okHelper = new OkHelper(getActivity(), post, recipe.get_id());
                    okHelper.shareOk();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareContentRoot.findViewById(R.id.shareFbButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isOnline(getActivity())) {
                    facebookHelper.shareLink(post, recipe.get_id());
                } else {
                    Toast.makeText(getActivity(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareContentRoot.findViewById(R.id.shareVkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isOnline(getActivity())) {
                    VkHelper vkHelper = new VkHelper(getActivity(), post, recipe.get_id());
                    vkHelper.shareVK();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        AlertDialog.Builder shareDialogBuilder = new AlertDialog.Builder(getActivity());
        shareDialogBuilder.setView(shareContentRoot);
        shareDialogBuilder.setTitle("Выберите социальную сеть");
        shareDialogBuilder.create();
        shareDialogBuilder.show();

    }

    /**
     * Builds one row per ingredient with a divider between rows but not after the last, then
     * appends a select-all row. With no ingredients only the select-all row appears.
     */
    private void displayIngredients(){
        if(getActivity() == null) return;

        checkBoxes = new ArrayList<>();
        int count = recipeIngredients.size();

        for(int i = 0; i < count; i++) {
            Recipe.RecipeIngredient ingredient = recipeIngredients.get(i);
            View v = View.inflate(getActivity(), R.layout.row_ingredient, null);
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.add_checkbox);
            checkBoxes.add(checkBox);
            TextView quantity = (TextView) v.findViewById(R.id.quantity);
            checkBox.setText(ingredient.getIngredient().getName());
            // A quantity of exactly "0" shows only the unit, with no leading number.
            if (!ingredient.getQuantity().equals("0")) {
                quantity.setText(ingredient.getQuantity() + " " + ingredient.getQuantityType());
            } else {
                quantity.setText(ingredient.getQuantityType());
            }

            ingredientsWrapper.addView(v);
            if (i != count - 1) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.notes_row_divider));
                ingredientsWrapper.addView(imageView);
            }
        }

        View v = View.inflate(getActivity(), R.layout.row_ingredient, null);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.add_checkbox);
        checkBox.setText("Отметить все");
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting the state on every tracked checkbox lets one tap check or clear them
                // all.
                for(CheckBox cb : checkBoxes){
                    cb.setChecked(isChecked);
                }
            }
        });
        ingredientsWrapper.addView(v);
    }

    private void addIngredientsToGroceryList(){
        List<GroceryList.Ingredient> ingredientsToAdd = new ArrayList<>();
        // Loops over checkBoxes by index and reads the ingredient at the same index, which depends
        // on displayIngredients building both lists in the same order.
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                Recipe.RecipeIngredient ingredient = recipeIngredients.get(i);
                GroceryList.Ingredient grocery = new GroceryList.Ingredient();
                grocery.setQuantity(ingredient.getQuantity());
                grocery.setQuantityType(ingredient.getQuantityType());
                grocery.setTitle(ingredient.getIngredient().getName());
                ingredientsToAdd.add(grocery);
            }
        }

        // With nothing checked, only a toast is shown and nothing is saved.
        if(ingredientsToAdd.size() == 0){
            Toast.makeText(getActivity(), "Выберите хотя бы один ингредиент", Toast.LENGTH_SHORT).show();
            return;
        }
        GroceryList.addIngredientsFromRecipe(getActivity(), recipe, ingredientsToAdd, new GroceryList.IngredientsAddedCallback() {
            @Override
            public void onIngredientsAdded() {
                Toast.makeText(getActivity(), "Ингредиенты успешно добавлены в список покупок", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The background takes the passed color; the tab text colors are based on AppColorHelper's
     * main color instead.
     */
    public void changeColor(int mutedColor){
        if(topTabs != null) {
            topTabs.setBackgroundColor(mutedColor);
            setTopTabsTextColor(topTabDish, topTabIngredients, topTabSteps);
        }
    }

    private void setTopTabsTextColor(TextView... textViews){
        int mainColor = AppColorHelper.getColor();
        // With the default action bar color, the text and background selectors come from
        // resources. With any other color, checked tabs use that color for text over light
        // backgrounds and unchecked tabs use white.
        if(mainColor == getResources().getColor(R.color.actionbar_background)){
            ColorStateList list = getResources().getColorStateList(R.drawable.top_tabs_text_color_selector);
            for(TextView textView : textViews) {
                textView.setTextColor(list);
            }
            topTabDish.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_left_background_selector));
            topTabIngredients.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_middle_background_selector));
            topTabSteps.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_right_background_selector));
        } else {
            ColorStateList list = new ColorStateList(new int[][]{ new int[]{android.R.attr.state_checked}, new int[]{-android.R.attr.state_checked}}, new int[]{mainColor, getResources().getColor(android.R.color.white)});
            for(TextView textView : textViews) {
                textView.setTextColor(list);
            }
            topTabDish.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_left_background_light_selector));
            topTabIngredients.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_middle_background_light_selector));
            topTabSteps.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_right_background_light_selector));
        }
    }
}
