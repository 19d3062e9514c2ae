/*
 * Hosts three search pages (by name, by cooking time, by ingredients) in a ViewPager under a row
 * of radio-button tabs, and keeps the checked tab and the visible page in step in both directions.
 * Tab colors follow AppColorHelper: they are set when the view is built, set again in onResume,
 * and changeTopTabsColor lets other code recolor them later. Once its activity exists, the
 * fragment registers itself in MainActivity.searchFragment. PREFERENCES_TAG names the
 * shared-preferences file the search pages use to keep their last queries.
 */
package com.ixrinex.cookmaster.fragments;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.MainActivity;
import com.ixrinex.cookmaster.utils.AppColorHelper;

public class SearchFragment extends Fragment
{
    public static final String TAG = "SEARCH_FRAGMENT";
    /**
     * SearchByTimeFragment stores its last minutes value in the preferences file with this name.
     */
    public static final String PREFERENCES_TAG = "SEARCH_PREFERENCES";

    private RadioGroup mTopTabs;
    private RadioButton byName;
    private RadioButton byTime;
    private RadioButton byIngredients;

    private ViewPager mSearchViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_search_tab, container, false);

        mSearchViewPager = (ViewPager) rootView.findViewById(R.id.searchViewPager);
        mTopTabs = (RadioGroup) rootView.findViewById(R.id.search_fragment_top_tabs);
        byName = (RadioButton) rootView.findViewById(R.id.topTabByName);
        byTime = (RadioButton) rootView.findViewById(R.id.topTabByTime);
        byIngredients = (RadioButton) rootView.findViewById(R.id.topTabByIngredients);

        setUpViewPager();
        setUpTopTabs();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).searchFragment = this;
    }

    public void setUpViewPager()
    {
        // There are three pages, so a limit of 2 keeps every page alive and each page's list and
        // state survive switching tabs.
        mSearchViewPager.setOffscreenPageLimit(2);
        mSearchViewPager.setPageMarginDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        mSearchViewPager.setPageMargin(getResources().getInteger(R.integer.viewpager_page_margin));
        // The child fragment manager is used because the pages are nested inside this fragment,
        // not the activity.
        mSearchViewPager.setAdapter(new SearchViewPagerAdapter(getChildFragmentManager()));

        mSearchViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position)
            {
                // Positions 0, 1 and 2 must match the order in getItem and in the tab listener
                // below. If one order changes without the others, the wrong tab ends up checked
                // for a page.
                switch (position)
                {
                    case 0:
                        // Checking a tab here fires onCheckedChanged below, which asks the pager
                        // for the page it is already showing. When the page change came from a
                        // tapped tab, this check hits the button that is already checked, and
                        // RadioGroup ignores it.
                        mTopTabs.check(R.id.topTabByName);
                        break;
                    case 1:
                        mTopTabs.check(R.id.topTabByTime);
                        break;
                    case 2:
                        mTopTabs.check(R.id.topTabByIngredients);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    public void setUpTopTabs()
    {
        // The tab is checked before the listener is attached, so the default selection does not
        // move the pager. It matches page 0, the pager's first page.
        mTopTabs.check(R.id.topTabByName);

        mTopTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                switch (id)
                {
                    case R.id.topTabByName:
                        // Passing true makes the pager scroll to the page instead of jumping to
                        // it.
                        mSearchViewPager.setCurrentItem(0, true);
                        break;
                    case R.id.topTabByTime:
                        mSearchViewPager.setCurrentItem(1, true);
                        break;
                    case R.id.topTabByIngredients:
                        mSearchViewPager.setCurrentItem(2, true);
                        break;
                }
            }
        });

        // The tab row's background takes the current app color, and its text and per-tab
        // backgrounds are chosen to match.
        mTopTabs.setBackgroundColor(AppColorHelper.getColor());
        setTopTabsTextColor(byName, byTime, byIngredients);
    }

    /**
     * Picks one of two styles by comparing the current app color with the default action bar
     * color. The varargs set only the text color; the three backgrounds are set on the fields
     * directly, so byName, byTime and byIngredients are restyled whatever buttons are passed.
     */
    private void setTopTabsTextColor(RadioButton... radioButtons)
    {
        int color = AppColorHelper.getColor();
        if (color == getResources().getColor(R.color.actionbar_background))
        {
            ColorStateList stateList = getResources().getColorStateList(R.drawable.top_tabs_text_color_selector);

            for (RadioButton radioButton : radioButtons)
                radioButton.setTextColor(stateList);

            byName.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_left_background_selector));
            byTime.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_middle_background_selector));
            byIngredients.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_right_background_selector));
        } else {
            // With a custom app color C, the checked tab's text is drawn in C and the unchecked
            // tabs' text in white, over the light background selectors.
            ColorStateList stateList = new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_checked}, new int[]{-android.R.attr.state_checked}},
                    new int[] {color, getResources().getColor(android.R.color.white)}
            );

            for (RadioButton radioButton : radioButtons)
                radioButton.setTextColor(stateList);

            byName.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_left_background_light_selector));
            byTime.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_middle_background_light_selector));
            byIngredients.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_right_background_light_selector));
        }
    }

    public void changeTopTabsColor(int color)
    {
        // mTopTabs is null until onCreateView has run, so a call that comes earlier does nothing.
        // The colors are applied again in onResume.
        if (mTopTabs != null)
        {
            mTopTabs.setBackgroundColor(color);

            setTopTabsTextColor(byName, byTime, byIngredients);
        }
    }

    public class SearchViewPagerAdapter extends FragmentPagerAdapter
    {
        private final static int NUM_ITEMS = 3;

        public SearchViewPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public float getPageWidth(int position)
        {
            // Each page takes a fraction of the pager's width. A resource value of 2 makes each
            // page half as wide, so two show side by side, while 1 shows a single full page.
            return 1f / getResources().getInteger(R.integer.pages_in_search_tab_per_on_screen);
        }

        @Override
        public int getCount()
        {
            // Must equal the number of cases in getItem and the number of tabs.
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Stays null for any position outside 0 to 2, which getCount never produces.
            ListFragment fragment = null;
            switch (position)
            {
                case 0: // Ищем по названию.
                    fragment = new SearchByNameFragment();
                    break;
                case 1: // Ищем по времени приготовления.
                    fragment = new SearchByTimeFragment();
                    break;
                case 2: // Ищем по ингридиентам.
                    fragment = new SearchByIngredientsFragment();
                    break;
            }
            // FragmentPagerAdapter calls getItem only when no fragment has been added for a
            // position yet. After that it reuses the existing fragment, so each page is created
            // once per fragment manager.
            return fragment;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reapplies the current app color in case it changed while this fragment was not in the
        // foreground.
        changeTopTabsColor(AppColorHelper.getColor());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.main, menu);
    }
}
