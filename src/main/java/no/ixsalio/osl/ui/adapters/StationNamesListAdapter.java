/*
 * Shows vehicle stations as rows with the station name and, when a district is known, that
 * district in parentheses. createView builds each row and keeps a holder in its tag, and bindView
 * reads the holder back to refill the row.
 */
package no.ixsalio.osl.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.VehicleStation;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class StationNamesListAdapter extends ItemsAdapter<VehicleStation> {

	public StationNamesListAdapter(Context context, List<VehicleStation> stations) {
		super(context, stations);
	}

	public static class ViewHolder {
		public TextView name;
		public TextView district;
	}

	@Override
	protected View createView(ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.vehicle_stations_names_item, null);
		TypefaceUtils.setTypefaces(view);

		holder.name = (TextView) view.findViewById(R.id.trains_screen_station_Name_TextView);
		holder.district = (TextView) view.findViewById(R.id.trains_screen_station_District_TextView);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(VehicleStation item, int pos, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// Every row gets the same background, unlike the alternating rows of the vehicle list.
		convertView.setBackgroundResource(R.drawable.list_item_even);
		holder.name.setText(item.getName());
		// A district of "X" is shown as "(X)". Both a null value and the literal text "null" leave
		// the field empty.
		if (item.getDistrict() != null && !item.getDistrict().equals("null")) {
			holder.district.setText("(" + item.getDistrict() + ")");
		} else {
			// Clear text left over from a recycled view
			holder.district.setText("");
		}

	}

}
