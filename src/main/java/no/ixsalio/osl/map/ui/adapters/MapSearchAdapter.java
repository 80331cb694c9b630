/*
 * Shows search results split by travel direction: each direction gets a header row, then its
 * matching categories, then its matching POIs, or a single "no results" row when nothing matches.
 * setSearchResults and setPrimaryDirection store their inputs and rebuild the flat row list
 * through groupPoiList, with the primary direction's section placed first. Headers and "no
 * results" rows are not clickable, while clicking a category or POI asks the hosting MapActivity
 * to pin its POIs.
 */
package no.ixsalio.osl.map.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.adapters.ItemsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.ixsalio.osl.map.R;
import no.ixsalio.osl.map.domain.MapDirection;
import no.ixsalio.osl.map.domain.MapPoi;
import no.ixsalio.osl.map.domain.MapPoiCategory;
import no.ixsalio.osl.map.ui.activity.MapActivity;

public class MapSearchAdapter extends ItemsAdapter<MapSearchAdapter.MapSearchItem>
		implements AdapterView.OnItemClickListener {

	/**
	 * The raw inputs are kept, so a change of primary direction can regroup them without a new
	 * search.
	 */
	private List<MapPoiCategory> mOriginalCategoryList;
	private List<MapPoi> mOriginalPoiList;
	private MapDirection mPrimaryDirection;


	public MapSearchAdapter(Context context) {
		super(context);
	}


	/**
	 * This can be called before any results arrive; with both lists null, each direction still
	 * gets a header and a "no results" row.
	 */
	public void setPrimaryDirection(MapDirection direction) {
		mPrimaryDirection = direction;
		regroupList();
	}

	/**
	 * The given lists are sorted in place, so the caller's lists change order; either list may be
	 * null.
	 */
	public void setSearchResults(List<MapPoiCategory> categoryList, List<MapPoi> poiList) {
		mOriginalCategoryList = categoryList;
		mOriginalPoiList = poiList;
		if (categoryList != null) {
			Collections.sort(categoryList);
		}
		if (poiList != null) {
			Collections.sort(poiList);
		}
		regroupList();
	}

	private void regroupList() {
		setItemsList(groupPoiList(getContext(), mOriginalCategoryList, mOriginalPoiList, mPrimaryDirection));
	}


	public void setUpListView(ListView listView) {
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
	}


	/**
	 * Checks the raw inputs rather than the rows, because the rows always contain headers and
	 * placeholders even when nothing was found.
	 */
	public boolean hasResults() {
		return (mOriginalPoiList != null && !mOriginalPoiList.isEmpty()) ||
				(mOriginalCategoryList != null && !mOriginalCategoryList.isEmpty());
	}


	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int pos) {
		MapSearchItem item = getItem(pos);
		return item.isCategory() || item.isPoi(); // Only categories and pois are clickable
	}

	@Override
	public int getViewTypeCount() {
		return 2; // Header and regular item
	}

	@Override
	public int getItemViewType(int position) {
		// Headers use the title layout and every other row uses the POI layout, which keeps
		// recycled views matched to their layout.
		return getItem(position).isHeader() ? 0 : 1;
	}

	@Override
	protected View createView(MapSearchItem item, int pos, ViewGroup parent, LayoutInflater inflater) {
		View layout;
		if (item.isHeader()) {
			layout = inflater.inflate(R.layout.map_item_search_title, parent, false);
		} else {
			layout = inflater.inflate(R.layout.map_item_poi, parent, false);
			layout.setBackgroundResource(R.drawable.map_list_item_black);
		}

		ViewHolder vh = new ViewHolder();
		vh.type = (TextView) layout.findViewById(R.id.map_list_item_type);
		vh.title = (TextView) layout.findViewById(R.id.map_list_item_title);
		vh.arrow = layout.findViewById(R.id.map_list_item_icon);

		layout.setTag(vh);

		return layout;
	}

	@Override
	protected void bindView(MapSearchItem item, int pos, View view) {
		ViewHolder vh = (ViewHolder) view.getTag();

		if (item.isHeader()) {
			vh.title.setText(item.headerTitle);

		} else {
			// Type and arrow are reset first because a recycled view may last have shown a POI
			// with its type visible, or the "no results" row with its arrow hidden.
			vh.type.setVisibility(View.GONE);
			vh.type.setText(null);
			vh.arrow.setVisibility(View.VISIBLE);

			if (item.isCategory()) {
				vh.title.setText(item.category.getName());

			} else if (item.isPoi()) {
				vh.type.setVisibility(View.VISIBLE);
				vh.type.setText(item.poi.getCategoryAndArea());
				vh.title.setText(item.poi.getDisplayName());

			} else {
				vh.title.setText(R.string.map_search_no_results);
				vh.arrow.setVisibility(View.GONE);
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		MapSearchItem item = getItem(pos);

		List<MapPoi> poiToShow = null;
		if (item.isCategory()) {
			// A category click pins every POI in that category.
			poiToShow = item.category.getPoiList();
		} else if (item.isPoi()) {
			poiToShow = Collections.singletonList(item.poi);
		}
		// If nothing to be shown than either "header" or "no results" item was clicked - doing nothing

		if (poiToShow != null) {
			MapActivity activity = (MapActivity) view.getContext();
			activity.showPinsOnMap(poiToShow);
		}
	}


	private static List<MapSearchItem> groupPoiList(Context context, List<MapPoiCategory> categoryList,
													List<MapPoi> poiList, MapDirection primaryDirection) {
		List<MapSearchItem> result = new ArrayList<>();
		// The primary section goes first; the loop below skips it, and with no primary direction
		// all sections follow MapDirection's declaration order.
		if (primaryDirection != null) {
			addAllPoiForDirection(context, primaryDirection, categoryList, poiList, result);
		}
		for (MapDirection direction : MapDirection.values()) {
			if (direction == primaryDirection) continue; // Skipping as already added primary

			addAllPoiForDirection(context, direction, categoryList, poiList, result);
		}
		return result;
	}

	private static void addAllPoiForDirection(Context context, MapDirection direction, List<MapPoiCategory> categoryList,
											  List<MapPoi> poiList, List<MapSearchItem> destination) {
		destination.add(new MapSearchItem(context, direction));
		// The size is taken after adding the header, so the check below tests whether any category
		// or POI row followed it.
		int sizeBefore = destination.size();

		if (categoryList != null) {
			for (MapPoiCategory c : categoryList) {
				if (c.getDirection() == direction) {
					destination.add(new MapSearchItem(c));
				}
			}
		}
		if (poiList != null) {
			for (MapPoi p : poiList) {
				if (p.getDirection() == direction) {
					destination.add(new MapSearchItem(p));
				}
			}
		}

		if (sizeBefore == destination.size()) {
			destination.add(new MapSearchItem()); // Adding "no results" item
		}
	}


	private static class ViewHolder {
		TextView type;
		TextView title;
		View arrow;
	}

	/**
	 * Each row sets at most one of the three fields, and none for the "no results" row; the is*
	 * methods read which kind of row it is.
	 */
	static class MapSearchItem {
		final String headerTitle;
		final MapPoiCategory category;
		final MapPoi poi;

		MapSearchItem(Context context, MapDirection direction) {
			// A header's title comes from the direction's searchHeaderId string resource.
			this(context.getString(direction.searchHeaderId), null, null);
		}

		MapSearchItem(MapPoiCategory category) {
			this(null, category, null);
		}

		MapSearchItem(MapPoi poi) {
			this(null, null, poi);
		}

		MapSearchItem() {
			this(null, null, null);
		}

		private MapSearchItem(String header, MapPoiCategory category, MapPoi poi) {
			headerTitle = header;
			this.category = category;
			this.poi = poi;
		}

		boolean isHeader() {
			return headerTitle != null;
		}

		boolean isPoi() {
			return poi != null;
		}

		boolean isCategory() {
			return category != null;
		}
	}

}
