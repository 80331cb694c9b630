/*
 * Supplies the two travel directions, departure then arrival, as a fixed list for a drop-down,
 * each rendered as a single TextView holding the direction's label resource; indexOf maps a
 * direction back to its position.
 */
package no.ixsalio.osl.map.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alexvasilkov.android.commons.adapters.ItemsAdapter;

import java.util.Arrays;

import no.ixsalio.osl.map.R;
import no.ixsalio.osl.map.domain.MapDirection;

public class MapDirectionsAdapter extends ItemsAdapter<MapDirection> {

	public MapDirectionsAdapter(Context context) {
		super(context);

		setItemsList(Arrays.asList(MapDirection.DEPARTURE, MapDirection.ARRIVAL));
	}


	/**
	 * A linear scan with reference equality, which suits enum constants; it returns 0 for
	 * DEPARTURE, 1 for ARRIVAL and -1 for any other value, including null.
	 */
	public int indexOf(MapDirection direction) {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			if (getItem(i) == direction) return i;
		}
		return -1;
	}


	@Override
	protected View createView(MapDirection item, int pos, ViewGroup parent, LayoutInflater inflater) {
		// bindView casts this root view to TextView, so the layout's root must be a TextView.
		return inflater.inflate(R.layout.map_action_bar_direction_item, parent, false);
	}

	@Override
	protected void bindView(MapDirection item, int pos, View view) {
		((TextView) view).setText(item.nameId);
	}

	@Override
	public View getDropDownView(int pos, View convertView, ViewGroup parent) {
		// Using the same view as for normal list
		return getView(pos, convertView, parent);
	}

}
