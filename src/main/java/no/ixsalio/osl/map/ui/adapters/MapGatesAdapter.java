/*
 * Lists gate POIs sorted with MapPoi.GatesComparator, each row showing the upper-cased area name
 * above the display name. After setUpListView attaches it to a ListView, clicking a row asks the
 * hosting MapActivity to pin that one POI.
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
import java.util.Locale;

import no.ixsalio.osl.map.R;
import no.ixsalio.osl.map.domain.MapPoi;
import no.ixsalio.osl.map.ui.activity.MapActivity;

public class MapGatesAdapter extends ItemsAdapter<MapPoi> implements AdapterView.OnItemClickListener {

	public MapGatesAdapter(Context context, List<MapPoi> poiList) {
		super(context);

		if (poiList != null) {
			// Sorting works on the copy, so the caller's list keeps its order; a null list skips
			// sorting and goes to setItemsList as is.
			poiList = new ArrayList<>(poiList); // Copying given list as we will modify it
			Collections.sort(poiList, new MapPoi.GatesComparator());
		}
		setItemsList(poiList);
	}


	public void setUpListView(ListView listView) {
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
	}


	@Override
	protected View createView(MapPoi item, int pos, ViewGroup parent, LayoutInflater inflater) {
		View layout = inflater.inflate(R.layout.map_item_poi, parent, false);
		layout.setBackgroundResource(R.drawable.map_list_item_black);

		// The holder caches both text views so bindView avoids findViewById on recycled rows.
		ViewHolder vh = new ViewHolder();
		vh.type = (TextView) layout.findViewById(R.id.map_list_item_type);
		vh.title = (TextView) layout.findViewById(R.id.map_list_item_title);
		layout.setTag(vh);

		return layout;
	}

	@Override
	protected void bindView(MapPoi item, int pos, View view) {
		ViewHolder vh = (ViewHolder) view.getTag();

		// INVISIBLE keeps the type line's space when there is no area, and Locale.ENGLISH keeps
		// the upper-casing the same on every device locale.
		vh.type.setVisibility(item.getArea() == null ? View.INVISIBLE : View.VISIBLE);
		if (item.getArea() != null) {
			vh.type.setText(item.getArea().getName().toUpperCase(Locale.ENGLISH));
		}
		vh.title.setText(item.getDisplayName());
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		MapPoi item = getItem(pos);
		// Assumes the list sits inside a MapActivity; any other context makes this cast throw
		// ClassCastException.
		MapActivity activity = (MapActivity) view.getContext();
		activity.showPinsOnMap(Collections.singletonList(item));
	}


	private static class ViewHolder {
		TextView type;
		TextView title;
	}

}
