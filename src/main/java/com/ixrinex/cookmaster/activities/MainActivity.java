/*
 * Runs the tabbed home screen. A ViewPager holds five pages in this order: main, grocery list,
 * timer, notes and search. The bottom row of tab images picks the page, marks the chosen tab and
 * sets the title. The adapter builds the pages and stores most of them in public fields, and
 * onResume arms flags so the next visit to the grocery or search tab refreshes that page once.
 * changeFragmentsColor passes a new bar color down to the pages. Page numbers 0 to 4 must agree
 * across the pager, the tab handler, the saved state and the adapter.
 */
package com.ixrinex.cookmaster.activities;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.fragments.GroceryListFragment;
import com.ixrinex.cookmaster.fragments.MainScreenFragment;
import com.ixrinex.cookmaster.fragments.NotesFragment;
import com.ixrinex.cookmaster.fragments.SearchFragment;
import com.ixrinex.cookmaster.fragments.TimerFragment;
import com.ixrinex.cookmaster.models.GroceryList;
import com.ixrinex.cookmaster.utils.CountDownTimerPausable;
import com.ixrinex.cookmaster.utils.PushHelper;

/**
 * Main Activity. Consists of fragments: MainScreenFragment, GroceryListFragment, TimerFragment,
 * NotesFragment, SearchFragment, which are contained in ViewPager and displayed depending on tab,
 * selected in the bottom tabs container.
 */
public class MainActivity extends ActionBarActivity {
    /**
     * Null until initViewPager runs, which is why supportInvalidateOptionsMenu and
     * changeFragmentsColor check it.
     */
    private ViewPager viewPager;

    private TextView actionBarTitle;
    private View bottomTabsContainer;

    private ImageView tabMain;
    private ImageView tabPurchases;
    private ImageView tabTimer;
    private ImageView tabNotes;
    private ImageView tabSearch;

    /**
     * Set by the adapter when it builds the matching page, and null until then.
     */
    public MainScreenFragment mainScreenFragment;
    public GroceryListFragment groceryListFragment;
    public NotesFragment notesFragment;
    public SearchFragment searchFragment;

    /**
     * Set by onResume and cleared on the next click of the search or grocery tab, so each of those
     * pages refreshes at most once per resume.
     */
    private boolean updateSearch = false;
    private boolean updateGroceryList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, including recreation from saved state.
        PushHelper.register(this);

        getWindow().getDecorView().setBackgroundColor(getResources().getColor(android.R.color.transparent));

        setContentView(R.layout.activity_main);
        bottomTabsContainer = findViewById(R.id.bottom_tabs_container);

        tabMain = ((ImageView) findViewById(R.id.tab_main_screen));
        tabPurchases = ((ImageView) findViewById(R.id.tab_purchases));
        tabTimer = ((ImageView) findViewById(R.id.tab_timer));
        tabNotes = ((ImageView) findViewById(R.id.tab_notes));
        tabSearch = ((ImageView) findViewById(R.id.tab_search));

        // Order matters: initViewPager writes the title and the tab images, so the title view and
        // the tab views must exist first.
        setUpActionBar();
        initViewPager(savedInstanceState);

        // Starts with the dark icon set; setLightTabIcons swaps in the white set.
        setDarkTabIcons();
    }

    @Override
    protected void onResume() {
        // onResume also runs on first start, so the first visit to each of these two tabs triggers
        // a refresh as well.
        super.onResume();
        updateSearch = true;
        updateGroceryList = true;
    }

    @Override
    public void supportInvalidateOptionsMenu() {
        // Before initViewPager the request is dropped. After it, the menu rebuild is posted to the
        // pager's queue, so it runs once the current work finishes instead of at once.
        if (viewPager != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.super.supportInvalidateOptionsMenu();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // On the grocery page, Back goes to that fragment and the activity does not call super, so
        // leaving the screen from there depends on the fragment.
        if (viewPager.getCurrentItem() == 1) {
            ((ViewPagerAdapter) viewPager.getAdapter()).getGroceryListFragment().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initViewPager. The pager restores its own page from its saved view state,
        // so this value only restores the title and the tab highlight.
        outState.putInt("selected_tab", viewPager.getCurrentItem());
    }

    private void setUpActionBar() {
        // Same Lobster custom title as ContainerActivity. Because DISPLAY_SHOW_CUSTOM replaces all
        // other display options, no home or up button is shown.
        Typeface lobster = Typeface.createFromAsset(getAssets(), "fonts/lobster.ttf");
        actionBarTitle = new TextView(this);
        actionBarTitle.setTypeface(lobster);
        actionBarTitle.setTextSize(22);
        actionBarTitle.setTextColor(getResources().getColor(R.color.actionbar_title_text));
        actionBarTitle.setGravity(Gravity.CENTER_VERTICAL);
        actionBarTitle.setPadding(30, 0, 0, 0);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarTitle);
    }

    private void initViewPager(Bundle savedInstanceState) {
        viewPager = (ViewPager) findViewById(R.id.container);
        // A limit of 4 with five pages keeps every page alive, so switching tabs never destroys a
        // page or its state.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));

        // getInt returns 0 for a missing key, which falls back to the main tab. A value outside 0
        // to 4 leaves the title empty and no tab selected.
        if (savedInstanceState != null) {
            switch (savedInstanceState.getInt("selected_tab")) {
                case 0:
                    actionBarTitle.setText("Cook Master");
                    tabMain.setSelected(true);
                    break;
                case 1:
                    actionBarTitle.setText(getString(R.string.shop_title));
                    tabPurchases.setSelected(true);
                    break;
                case 2:
                    actionBarTitle.setText(getString(R.string.timer_title));
                    tabTimer.setSelected(true);
                    break;
                case 3:
                    actionBarTitle.setText(getString(R.string.notes_title));
                    tabNotes.setSelected(true);
                    break;
                case 4:
                    actionBarTitle.setText(getString(R.string.search_title));
                    tabSearch.setSelected(true);
                    break;
            }
        } else {
            // On a fresh start the pager opens on page 0, so the main tab and the app name are
            // shown.
            actionBarTitle.setText("Cook Master");
            tabMain.setSelected(true);
        }
    }

    public void bottomTabOnClick(View v) {
        // Clearing all tabs first keeps exactly one selected. An unknown view id leaves none
        // selected and the page unchanged.
        unselectTabs();
        switch (v.getId()) {
            case R.id.tab_main_screen:
                tabMain.setSelected(true);
                actionBarTitle.setText("Cook Master");
                // Passing false switches pages without the slide animation.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.tab_purchases:
                tabPurchases.setSelected(true);
                actionBarTitle.setText(getString(R.string.shop_title));
                viewPager.setCurrentItem(1, false);
                // Refreshes only on the first visit after a resume; see onResume.
                if (updateGroceryList) {
                    updateGroceryList = false;
                    ((ViewPagerAdapter) viewPager.getAdapter()).updateGroceryList();
                }
                break;
            case R.id.tab_timer:
                tabTimer.setSelected(true);
                actionBarTitle.setText(getString(R.string.timer_title));
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.tab_notes:
                tabNotes.setSelected(true);
                actionBarTitle.setText(getString(R.string.notes_title));
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.tab_search:
                tabSearch.setSelected(true);
                actionBarTitle.setText(getString(R.string.search_title));
                viewPager.setCurrentItem(4, false);
                // The same one-shot refresh as the grocery tab, which rebuilds the search page's
                // pager and top tabs.
                if (updateSearch) {
                    updateSearch = false;
                    ((ViewPagerAdapter) viewPager.getAdapter()).updateSearch();
                }
                break;
        }
    }

    public View getTabs() {
        return bottomTabsContainer;
    }

    /**
     * Swaps every tab to its white selector drawable; setDarkTabIcons restores the set used at
     * startup.
     */
    public void setLightTabIcons() {
        tabMain.setImageDrawable(getResources().getDrawable(R.drawable.tab_main_white_selector));
        tabPurchases.setImageDrawable(getResources().getDrawable(R.drawable.tab_purchases_white_selector));
        tabTimer.setImageDrawable(getResources().getDrawable(R.drawable.tab_timer_white_selector));
        tabNotes.setImageDrawable(getResources().getDrawable(R.drawable.tab_notes_white_selector));
        tabSearch.setImageDrawable(getResources().getDrawable(R.drawable.tab_search_white_selector));
    }

    public void setDarkTabIcons() {
        tabMain.setImageDrawable(getResources().getDrawable(R.drawable.tab_main_selector));
        tabPurchases.setImageDrawable(getResources().getDrawable(R.drawable.tab_purchases_selector));
        tabTimer.setImageDrawable(getResources().getDrawable(R.drawable.tab_timer_selector));
        tabNotes.setImageDrawable(getResources().getDrawable(R.drawable.tab_notes_selector));
        tabSearch.setImageDrawable(getResources().getDrawable(R.drawable.tab_search_selector));
    }

    private void unselectTabs() {
        tabMain.setSelected(false);
        tabPurchases.setSelected(false);
        tabTimer.setSelected(false);
        tabNotes.setSelected(false);
        tabSearch.setSelected(false);
    }

    /**
     * Does nothing before the pager exists. The adapter forwards the color only to pages that have
     * been built.
     */
    public void changeFragmentsColor(int color) {
        if (viewPager != null) {
            ((ViewPagerAdapter) viewPager.getAdapter()).changeColor(color);
        }
    }

    /**
     * Callback for click on grocery list child
     */
    public void onGroceryListChildClick(View v) {
        // Finds the pager itself when the field is still null. The clicked view's tag must hold
        // the GroceryList.Ingredient to edit, and the grocery page must already be built.
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.container);
        }

        ((ViewPagerAdapter) viewPager.getAdapter()).getGroceryListFragment().showEditDialog(
                (GroceryList.Ingredient) v.getTag());
    }

    /**
     * Builds a new fragment for each position and records the main, grocery, notes and search
     * pages in MainActivity's fields; the timer page is not kept in a field.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Positions outside 0 to 4 return null.
            switch (position) {
                case 0:
                    mainScreenFragment = new MainScreenFragment();
                    fragment = mainScreenFragment;
                    break;
                case 1:
                    groceryListFragment = new GroceryListFragment();
                    fragment = groceryListFragment;
                    break;
                case 2:
                    // The timer page is primed from CountDownTimerPausable's preferences. For
                    // example, a stored alarmAt of 0 gives the fragment an empty bundle, while a
                    // nonzero alarmAt passes both it and timerStart.
                    SharedPreferences sharedPreferences = getSharedPreferences(CountDownTimerPausable.PREFERENCES_TAG, MODE_PRIVATE);
                    long endTimerTime = sharedPreferences.getLong("alarmAt", 0);
                    long timerStart = sharedPreferences.getLong("timerStart", 0);
                    Bundle args = new Bundle();
                    if (endTimerTime != 0) {
                        args.putLong("endTimerTime", endTimerTime);
                        args.putLong("timerStart", timerStart);
                    }

                    fragment = new TimerFragment();
                    fragment.setArguments(args);
                    break;
                case 3:
                    notesFragment = new NotesFragment();
                    fragment = notesFragment;
                    break;
                case 4:
                    searchFragment = new SearchFragment();
                    fragment = searchFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the five positions handled in getItem and in the tab handler.
            return 5;
        }

        public GroceryListFragment getGroceryListFragment() {
            return groceryListFragment;
        }

        public NotesFragment getNotesFragment() {
            return notesFragment;
        }

        public SearchFragment getSearchFragment() {
            return searchFragment;
        }

        private void changeMainScreenFragmentColor() {
            if (mainScreenFragment != null) {
                mainScreenFragment.changeActionBarMenuIcons();
            }
        }

        private void changeGroceryListFragmentColor() {
            if (groceryListFragment != null) {
                groceryListFragment.changeActionBarMenuIcons();
            }
        }

        private void changeSearchFragmentColor(int color) {
            if (searchFragment != null) {
                searchFragment.changeTopTabsColor(color);
            }
        }

        private void changeNotesFragmentColor(int color) {
            if (notesFragment != null) {
                notesFragment.changeColor(color);
                notesFragment.changeActionBarIcons();
            }

        }

        /**
         * The main and grocery pages only refresh their menu icons, the search page recolors its
         * top tabs, and the notes page gets both the color and an icon refresh. Each step is
         * skipped while its page is null. The title then keeps its themed color on the default bar
         * color and turns white on any other color.
         */
        public void changeColor(int color) {
            changeMainScreenFragmentColor();
            changeGroceryListFragmentColor();
            changeSearchFragmentColor(color);
            changeNotesFragmentColor(color);

            if (color == getResources().getColor(R.color.actionbar_background)) {
                ((TextView) getSupportActionBar().getCustomView()).setTextColor(getResources().getColor(R.color.actionbar_title_text));
            } else {
                ((TextView) getSupportActionBar().getCustomView()).setTextColor(getResources().getColor(android.R.color.white));
            }
        }

        /**
         * Rebuilds the search page's pager and then its top tabs, only when that page exists.
         */
        private void updateSearch() {
            if (searchFragment != null) {
                searchFragment.setUpViewPager();
                searchFragment.setUpTopTabs();
            }
        }

        /**
         * Calls the grocery page's getGroceryLists only when that page exists.
         */
        public void updateGroceryList() {
            if (groceryListFragment != null) {
                groceryListFragment.getGroceryLists();
            }
        }
    }
}
