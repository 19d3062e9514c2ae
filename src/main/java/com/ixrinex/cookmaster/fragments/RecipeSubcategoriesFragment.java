/*
 * Lists the subcategories of one category as rows with an image and a title, loaded asynchronously
 * through Subcategory.getSubcategories. After a successful load, the host is told to open the
 * subcategory at selectedPosition, flagged as not a user click. Taps report the tapped subcategory
 * with userClick set to true. On two-pane layouts the tapped position is remembered, marked in the
 * adapter and saved in instance state, so a later load reopens it. The casts require the host to
 * be a RecipeSubcategoriesActivity and to implement SubcategoryCallback.
 */
package com.ixrinex.cookmaster.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrinex.cookmaster.R;
import com.ixrinex.cookmaster.activities.RecipeSubcategoriesActivity;
import com.ixrinex.cookmaster.models.Subcategory;
import com.ixrinex.cookmaster.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecipeSubcategoriesFragment extends ListFragment {

	public final static String TAG = "RECIPE_SUBCATEGORIES_FRAGMENT";

	private ImageLoader imageLoader;
	private List<Subcategory> subcategories;
	private RecipeSubcategoriesAdapter adapter;
	/**
	 * This is an index into subcategories, saved under "selectedPosition". It stays at 0 unless a
	 * two-pane tap changes it, so the first load opens the first subcategory.
	 */
	private int selectedPosition = 0;

	private boolean isDualPane; 

	public RecipeSubcategoriesFragment() {
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isDualPane = getResources().getBoolean(R.bool.has_two_panes);

		setEmptyText("Список пуст.");
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setDivider(getResources().getDrawable(R.drawable.generic_list_divider));

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((RecipeSubcategoriesActivity)getActivity()).onSubcategoryClicked(
						subcategories.get(position).get_id(), true);

				// In single-pane mode the tap only notifies the activity, and neither the
				// selection nor the indicator changes.
				if(isDualPane) {
					selectedPosition = position;
					adapter.setCheckedPosition(position);
				}
			}
		});

		if(savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("selectedPosition");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedPosition", selectedPosition);
	}

	public void displaySubcategories(final String categoryId) {
		Subcategory.getSubcategories(getActivity(), categoryId, new Subcategory.Callback() {

			@Override
			public void onSubcategoriesReceived(Exception e, List<Subcategory> result) {
				// On error the current list and adapter are left as they were and the host is not
				// notified.
				if(e != null) {
					Log.e(TAG, "Couldn't fetch subcategories for category " + categoryId);
					e.printStackTrace();
					return;
				}
				// A result that arrives after the fragment has left its activity has no context
				// for an adapter, so it is dropped.
				if(getActivity() == null) {
					return;
				}
				Log.d(TAG, "Fetched subcategories alright");
				if(result != null) {
					for(Subcategory s : result) {
						Log.d(TAG, "Subcategory " + s.get_id() + ": " + s.toString());
					}			
				}
				subcategories = result;
				if(result != null) {
					// Each load creates a fresh adapter, which reads the subcategories field set
					// above and takes selectedPosition as its checked row.
					adapter = new RecipeSubcategoriesAdapter(getActivity());
					setListAdapter(adapter);

					// An empty result installs an empty adapter, so the empty text shows and no
					// subcategory is opened automatically.
					if(result.size() > 0) {
						//При первой загрузке категорий автоматически переходим к списку блюд
						((SubcategoryCallback)getActivity()).onSubcategoryClicked(result.get(selectedPosition).get_id(), false);					
					}
				}
			}
		});
	}

	private class RecipeSubcategoriesAdapter extends BaseAdapter {

		private Context context;
		private int checkedPosition;

		public RecipeSubcategoriesAdapter(Context context) {
			this.context = context;
			this.checkedPosition = selectedPosition;

			// ImageLoader is a shared singleton, so it is initialised with the Utils configuration
			// only if nobody has done so yet.
			if(imageLoader == null) {
				imageLoader = ImageLoader.getInstance();
			}
			if(imageLoader != null && !imageLoader.isInited()) {
				imageLoader.init(Utils.initImageLoader(context));
			}
		}

		@Override
		public int getCount() {
			return subcategories.size();
		}

		@Override
		public Object getItem(int position) {
			return subcategories.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener relies on position, not on this id.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RowHolder rowHolder;
			final Subcategory subcategory = subcategories.get(position);

			// New rows are inflated once and their child views cached in a RowHolder tag; recycled
			// rows reuse that holder.
			if(convertView == null) {
				convertView = View.inflate(context, R.layout.row_subcategory, null);

				rowHolder = new RowHolder();
				rowHolder.subcategoryImage = (ImageView)convertView.findViewById(R.id.subcategory_image);
				rowHolder.subcategoryName = (TextView)convertView.findViewById(R.id.subcategory_title);
				rowHolder.checkedIndicator = (ImageView)convertView.findViewById(R.id.checked_indicator);
				convertView.setTag(rowHolder);

			} else {
				rowHolder = (RowHolder)convertView.getTag();
			}

			// When the resource is false, the indicator keeps whatever visibility the layout gives
			// it.
			if(getResources().getBoolean(R.bool.subcategory_selector_visible)) {
				if(checkedPosition == position) {
					rowHolder.checkedIndicator.setVisibility(View.VISIBLE);
				} else {
					rowHolder.checkedIndicator.setVisibility(View.GONE);
				}
			}

			imageLoader.displayImage(subcategory.getImageUrl(), rowHolder.subcategoryImage, Utils.initImageLoaderOptions(), new Utils.AnimateFirstDisplayListener());
			rowHolder.subcategoryName.setText(subcategory.getTitle());

			return convertView;
		}

		/**
		 * notifyDataSetChanged redraws the rows so the indicator moves to the new position.
		 */
		void setCheckedPosition(int position) {
			this.checkedPosition = position;
			notifyDataSetChanged();
		}

		int getCheckedPosition() {
			return this.checkedPosition;
		}

		private class RowHolder {
			ImageView subcategoryImage;
			TextView subcategoryName;	
			ImageView checkedIndicator;
		}
	}

	/**
	 * The host receives a subcategory id together with whether a user tap caused it (true) or the
	 * automatic first selection after a load (false).
	 */
	public interface SubcategoryCallback {
		public void onSubcategoryClicked(String subcategoryId, boolean userClick);
	}
}
