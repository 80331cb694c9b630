/*
 * Turns POI categories into a two-level list. Categories named in GROUPED_CATEGORIES_ORDER become
 * expandable groups whose children are a "show all" row plus one row per POI; any other category
 * is a single row. toItemsTree builds this tree once, and toPlainList flattens it into the rows
 * currently visible. Clicking a group toggles its isCollapsed flag and flattens again, while
 * clicking any other row asks the hosting MapActivity to pin that row's POIs.
 */
package no.ixsalio.osl.map.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.adapters.ItemsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import no.ixsalio.osl.map.R;
import no.ixsalio.osl.map.domain.MapPoi;
import no.ixsalio.osl.map.domain.MapPoiCategory;
import no.ixsalio.osl.map.logic.MapConst;
import no.ixsalio.osl.map.ui.activity.MapActivity;

public class MapPlacesAdapter extends ItemsAdapter<MapPlacesAdapter.MapPlaceItem>
		implements AdapterView.OnItemClickListener {

	/**
	 * Categories listed here are shown as expandable groups and sort first, in this order; all
	 * others follow by name.
	 */
	private static final int[] GROUPED_CATEGORIES_ORDER = new int[] {
			MapConst.CATEGORY_RESTAURANTS_ID,
			MapConst.CATEGORY_SHOPS_ID,
			MapConst.CATEGORY_SERVICES_ID};


	/**
	 * Holds every row, including the children of collapsed groups, while the adapter's item list
	 * holds only the visible rows; it is null when the categories were null.
	 */
	private List<MapPlaceItem> mItemsTree;


	public MapPlacesAdapter(Context context, List<MapPoiCategory> categories) {
		super(context);

		mItemsTree = toItemsTree(context, categories);
		updateList();
	}

	public void setUpListView(ListView listView) {
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
	}

	private void updateList() {
		setItemsList(toPlainList(mItemsTree));
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a category title row and type 1 a POI row, so ListView recycles a view only
		// into a row of the same kind; this matters because bindView reuses the layout chosen in
		// createView.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		MapPlaceItem item = getItem(position);
		return item.isCategory ? 0 : 1;
	}

	@Override
	protected View createView(MapPlaceItem item, int pos, ViewGroup parent, LayoutInflater inflater) {
		View layout;
		if (item.isCategory) {
			layout = inflater.inflate(R.layout.map_item_poi_title, parent, false);
		} else {
			layout = inflater.inflate(R.layout.map_item_poi, parent, false);
			layout.setBackgroundResource(R.drawable.map_list_item_grey);
		}

		ViewHolder vh = new ViewHolder();
		vh.type = (TextView) layout.findViewById(R.id.map_list_item_type);
		vh.title = (TextView) layout.findViewById(R.id.map_list_item_title);
		vh.icon = (ImageView) layout.findViewById(R.id.map_list_item_icon);

		layout.setTag(vh);

		return layout;
	}

	@Override
	protected void bindView(MapPlaceItem item, int pos, View view) {
		ViewHolder vh = (ViewHolder) view.getTag();

		vh.title.setText(item.name);

		// Any row that is not a group shows a forward arrow; groups show their expand or collapse
		// state.
		int iconId = R.drawable.map_ic_forward;
		if (item.isGroup) {
			iconId = item.isCollapsed ? R.drawable.map_ic_expand : R.drawable.map_ic_collapse;
		}
		vh.icon.setImageResource(iconId);

		// Only POI-layout rows update the type line; a "show all" child has no poi, so its type
		// line is hidden.
		if (!item.isCategory) {
			vh.type.setText(item.poi == null ? null : item.poi.getCategoryAndArea());
			vh.type.setVisibility(item.poi == null ? View.GONE : View.VISIBLE);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		MapPlaceItem item = getItem(pos);
		if (item.isGroup) {
			// The flag lives on the tree item, so the toggled state survives updateList rebuilding
			// the visible rows from the tree.
			item.isCollapsed = !item.isCollapsed;
			updateList();
		} else {
			MapActivity activity = (MapActivity) view.getContext();
			// A single-POI child pins that POI; a "show all" row or an ungrouped category row pins
			// its whole sorted list.
			List<MapPoi> pois = item.poi == null ? item.pois : Collections.singletonList(item.poi);
			activity.showPinsOnMap(pois);
		}
	}


	private static List<MapPlaceItem> toItemsTree(Context context, List<MapPoiCategory> categories) {
		// A null tree makes updateList pass null to setItemsList.
		if (categories == null) return null;

		String showAllLabel = context.getString(R.string.map_list_show_all);

		List<MapPoiCategory> categoriesSorted = new ArrayList<>(categories);
		// Sorting a copy leaves the caller's category order untouched.
		Collections.sort(categoriesSorted, new CategoriesComparator());


		List<MapPlaceItem> items = new ArrayList<>();

		for (MapPoiCategory category : categoriesSorted) {
			// Categories without POIs are dropped here, so they never reach the list.
			if (!category.hasPoi()) continue;

			List<MapPoi> poi = new ArrayList<>(category.getPoiList());
			// POIs are sorted by their natural ordering, on a copy of the category's list.
			Collections.sort(poi);


			boolean isGroupedCategory = findGroupedCategory(category.getId()) != -1;

			if (isGroupedCategory) {
				// Capacity covers the "show all" row plus one row per POI; the group holds this
				// same list object, so rows added afterwards still belong to it.
				List<MapPlaceItem> children = new ArrayList<>(poi.size() + 1);
				items.add(new MapPlaceItem(category.getName(), children));

				children.add(new MapPlaceItem(showAllLabel, false, poi, null));
				for (MapPoi item : poi) {
					children.add(new MapPlaceItem(item.getDisplayName(), false, null, item));
				}
			} else {
				// An ungrouped category is a single row with isCategory true but isGroup false, so
				// a click pins all its POIs instead of expanding.
				items.add(new MapPlaceItem(category.getName(), true, poi, null));
			}
		}

		return items;
	}

	/**
	 * For example, an expanded Restaurants group with 3 POIs followed by an ungrouped category
	 * flattens to 6 rows (group, "show all", 3 POIs, category); with the group collapsed it gives
	 * 2.
	 */
	private static List<MapPlaceItem> toPlainList(List<MapPlaceItem> treeRoot) {
		if (treeRoot == null) return null;

		List<MapPlaceItem> items = new ArrayList<>();

		for (MapPlaceItem rootItem : treeRoot) {
			items.add(rootItem);
			if (rootItem.isGroup && !rootItem.isCollapsed) {
				items.addAll(rootItem.children);
			}
		}

		return items;
	}


	/**
	 * One list row: a group header with children, a category or "show all" row carrying pois, or a
	 * single-POI row carrying poi.
	 */
	static class MapPlaceItem {
		public final boolean isCategory;
		public final String name;
		public final List<MapPoi> pois;
		public final MapPoi poi;

		public final boolean isGroup;
		public final List<MapPlaceItem> children;
		/**
		 * Groups start collapsed, so the first list shows only top-level rows.
		 */
		public boolean isCollapsed = true;

		public MapPlaceItem(String name, List<MapPlaceItem> children) {
			this.name = name;
			this.isCategory = true;
			this.pois = null;
			this.poi = null;
			this.isGroup = true;
			this.children = children;
		}

		public MapPlaceItem(String name, boolean isCategory, List<MapPoi> pois, MapPoi poi) {
			this.name = name;
			this.isCategory = isCategory;
			this.pois = pois;
			this.poi = poi;
			this.isGroup = false;
			this.children = null;
		}
	}


	private static class ViewHolder {
		TextView type;
		TextView title;
		ImageView icon;
	}


	/**
	 * Returns the category's position in GROUPED_CATEGORIES_ORDER, or -1 if it is not grouped; for
	 * example, the shops id gives 1.
	 */
	private static int findGroupedCategory(int catId) {
		for (int pos=0; pos<GROUPED_CATEGORIES_ORDER.length; pos++) {
			if (GROUPED_CATEGORIES_ORDER[pos] == catId) return pos;
		}
		return -1;
	}


	/**
	 * Orders categories with POIs first: grouped ones by their array position, then the others by
	 * name; categories without POIs come last, by name.
	 */
	private static class CategoriesComparator implements Comparator<MapPoiCategory> {
		@Override
		public int compare(MapPoiCategory cat1, MapPoiCategory cat2) {
			if (cat1.hasPoi() && cat2.hasPoi()) {
				int pos1 = findGroupedCategory(cat1.getId());
				int pos2 = findGroupedCategory(cat2.getId());

				if (pos1 != -1 && pos2 != -1) {
					// Positions range only from 0 to 2, so the subtraction cannot overflow.
					return pos1 - pos2;
				}
				if (pos1 != -1) {
					return -1;
				}
				if (pos2 != -1) {
					return 1;
				}
				return cat1.getName().compareTo(cat2.getName());
			}
			if (cat1.hasPoi()) {
				return -1;
			}
			if (cat2.hasPoi()) {
				return 1;
			}
			return cat1.getName().compareTo(cat2.getName());
		}
	}

}
