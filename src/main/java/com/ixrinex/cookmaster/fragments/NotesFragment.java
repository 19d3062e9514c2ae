/*
 * Shows two note lists, simple notes and notes for recipes, as pages of a ViewPager kept in step
 * with a RadioGroup of top tabs. A boolean resource decides whether the tabs or static labels are
 * visible. On every resume the pager and the tabs are rebuilt from the fragment's view and
 * recoloured from AppColorHelper. The add-note menu icon follows the same colour, and picking that
 * item starts AddANoteActivity.
 */
package com.ixrinex.cookmaster.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.AddANoteActivity;
import com.ixrinex.cookmaster.activities.MainActivity;
import com.ixrinex.cookmaster.utils.AppColorHelper;

public class NotesFragment extends Fragment {

	private ViewPager mNotesPager;
	private RadioGroup mTopTabs;
	private RadioButton genericNotesTab;
	private RadioButton recipesNotesTab;
	private View noteLabels;
	private TextView labelCommon;
	private TextView labelForRecipes;
	private MenuItem addIcon;
	
	public NotesFragment() {
		// Without this call onCreateOptionsMenu is never invoked, so the add-note item and its
		// icon would not appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notes, container, false);
	}
	
	//настраиваем меню
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.notes, menu);
		// The item is kept so changeActionBarIcons can swap its drawable later; calling it here
		// makes the first drawn menu match the current colour.
		addIcon = menu.findItem(R.id.add_a_note);
		changeActionBarIcons();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//говорим, что этот фрагмент обработает изменение цвета
		((MainActivity)getActivity()).notesFragment = this; 
	}
	
	//возьмем клик на кнопку "добавить заметку"
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_a_note:
			Intent intent = new Intent(getActivity(), AddANoteActivity.class);
			startActivity(intent);
			
			break;
		default:
			break;
		}
		// False is returned in every case, including after starting AddANoteActivity.
		return false;
	}
	
	/**
	 * The pager must be built first: setUpTopTabs calls mTopTabs.check, whose listener calls
	 * mNotesPager.setCurrentItem, and on the first run mNotesPager would still be null.
	 */
	void updateNotes() {
		setUpViewPager(getView());
		setUpTopTabs(getView());
	}
	
	/**
	 * addIcon stays null until onCreateOptionsMenu runs, so calls made before the menu exists do
	 * nothing.
	 */
	public void changeActionBarIcons() {
		if(addIcon != null) {
			if(AppColorHelper.iconsShouldBeLight()) {
				addIcon.setIcon(R.drawable.add_new_white_inactive);				
			} else {
				addIcon.setIcon(R.drawable.add_new_inactive);
			}			
		}
	}
	
	private void setUpTopTabs(final View rootView) {
		mTopTabs = (RadioGroup) rootView.findViewById(R.id.notes_fragment_top_tabs);
		noteLabels = rootView.findViewById(R.id.notes_labels);
		labelCommon = (TextView) rootView.findViewById(R.id.label_common);
		labelForRecipes = (TextView) rootView.findViewById(R.id.label_for_recipes);
		
		// Both widgets are still looked up and coloured below; this flag only controls which one
		// is visible.
		if(getResources().getBoolean(R.bool.show_top_tabs)) {
			mTopTabs.setVisibility(View.VISIBLE);
			noteLabels.setVisibility(View.GONE);
			
		} else {
			mTopTabs.setVisibility(View.GONE);
			noteLabels.setVisibility(View.VISIBLE);
		}
		
		mTopTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.generic_notes_tab:
					mNotesPager.setCurrentItem(0, true);
					break;

				case R.id.notes_for_recipes_tab:
					mNotesPager.setCurrentItem(1, true);
					break;

				default:
					break;
				}
			}
		});
		
		// Checking the first tab fires the listener above, so each rebuild returns the pager to
		// page 0, the simple notes.
		mTopTabs.check(R.id.generic_notes_tab);
		mTopTabs.setBackgroundColor(AppColorHelper.getColor());
		setNoteLabelsColor(AppColorHelper.getColor());
		// These buttons are kept in fields because changeColor recolours them again later.
		genericNotesTab = (RadioButton) rootView.findViewById(R.id.generic_notes_tab);
		recipesNotesTab = (RadioButton) rootView.findViewById(R.id.notes_for_recipes_tab);
		setTopTabsTextColor(genericNotesTab, recipesNotesTab);
	}
	
	private void setUpViewPager(View rootView) {
		mNotesPager = (ViewPager) rootView.findViewById(R.id.notesViewPager);
		// The margin and its drawable are visible only when more than one page fits on screen (see
		// getPageWidth).
		mNotesPager.setPageMarginDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background)));
		mNotesPager.setPageMargin(getResources().getInteger(R.integer.viewpager_page_margin));
		// A new adapter is created on each rebuild. It uses the child fragment manager, so the
		// page fragments belong to this fragment and not to the activity.
		mNotesPager.setAdapter(new NotesViewPagerAdapter(getChildFragmentManager()));
		
		// This is the reverse of the tab listener: swiping to a page checks the matching tab, so
		// tabs and pages mirror each other in both directions.
		mNotesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mTopTabs.check(R.id.generic_notes_tab);
					break;

				case 1:
					mTopTabs.check(R.id.notes_for_recipes_tab);
					break;
					
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	/**
	 * Supplies exactly two pages: position 0 holds simple notes and position 1 holds notes for
	 * recipes.
	 */
	public class NotesViewPagerAdapter extends FragmentPagerAdapter {
		private final static int NUM_ITEMS = 2;

		public NotesViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public float getPageWidth(int position){
		   // The page width is the fraction of the screen each page takes. If the resource is 2
		   // this gives 0.5, so both lists sit side by side; if it is 1 each page fills the
		   // screen. The float cast prevents integer division, which would give 0 for any value
		   // above 1.
		   return (float)1/ getResources().getInteger(R.integer.pages_in_notes_tab_per_on_screen);
		}
		
		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 or 1 yields null, but getCount limits requests to those
			// two.
			GenericNotesFragment fragment = null;
			switch (position) {
			case 0:
				fragment = GenericNotesFragment.instantiate(GenericNotesFragment.NOTE_SIMPLE);
				break;

			case 1:
				fragment =  GenericNotesFragment.instantiate(GenericNotesFragment.NOTE_FOR_RECIPE);
				break;					
			}
			return fragment;
		}
	}
	
	/**
	 * The tabs exist only after setUpTopTabs has run, hence the null check; the labels do their
	 * own check. The tab text colour comes from AppColorHelper.getColor(), not from the argument.
	 */
	public void changeColor(int color) {
		if (mTopTabs != null) {
			mTopTabs.setBackgroundColor(color);
			setTopTabsTextColor(genericNotesTab, recipesNotesTab);
		}
		setNoteLabelsColor(color);
	}
	
	@SuppressWarnings("deprecation")
	private void setTopTabsTextColor(RadioButton... radioButtons) {
		// There are two styles. If the app colour equals actionbar_background, the selector
		// resources are used for text and tab backgrounds; otherwise a state list is built.
		int color = AppColorHelper.getColor();
		if(color == getResources().getColor(R.color.actionbar_background)) {
			ColorStateList colorStateList = getResources().getColorStateList(R.drawable.top_tabs_text_color_selector);
			
			for(RadioButton rb : radioButtons) {
				rb.setTextColor(colorStateList);
			}

			//и цвет текста, и цвет фона tablayout еще зависит от положительности цвета
			genericNotesTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_left_background_selector));
			recipesNotesTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_right_background_selector));

		} else {
			// The checked tab gets the app colour as its text colour and the unchecked tab gets
			// white. It is paired with the light background selectors.
			ColorStateList colorStateList = new ColorStateList(
					new int[][] {
							new int[]{android.R.attr.state_checked}, 
							new int[]{-android.R.attr.state_checked}}, 
							new int[] {color, getResources().getColor(android.R.color.white)}
			);

			for(RadioButton rb : radioButtons) {
				rb.setTextColor(colorStateList);
			}

			//и цвет текста, и цвет фона tablayout еще зависит от положительности цвета
			genericNotesTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_left_background_light_selector));
			recipesNotesTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_tabs_right_background_light_selector));
		}
	}
	
	/**
	 * noteLabels is null until setUpTopTabs has run, so early calls do nothing. The label text
	 * uses search_top_tab_background on the default actionbar colour and white on any other
	 * colour.
	 */
	private void setNoteLabelsColor(int color) {
		if(noteLabels != null) {
			noteLabels.setBackgroundColor(color);
			
			if(color == getResources().getColor(R.color.actionbar_background)) {
				labelCommon.setTextColor(getResources().getColor(R.color.search_top_tab_background));
				labelForRecipes.setTextColor(getResources().getColor(R.color.search_top_tab_background));
				
			} else {
				labelCommon.setTextColor(getResources().getColor(android.R.color.white));
				labelForRecipes.setTextColor(getResources().getColor(android.R.color.white));				
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume the views are not bound yet, so this call changes nothing. On later
		// resumes the old views are reset to the default colour, and then updateNotes rebuilds
		// them and applies AppColorHelper's colour.
		changeColor(getResources().getColor(R.color.actionbar_background));
		updateNotes();
	}
}
