/*
 * Lists departures for a station request. Each row shows departure and arrival times in Oslo time,
 * the transport type, the travel time, and buttons for deviations and transfers. createView
 * attaches two listeners that all rows share, and bindView stores the row position on both
 * buttons, which is how those listeners find the tapped item through getItem. The deviation button
 * asks the owning screen to show the item's message, and the transfer button opens a screen with a
 * URL built from the item, the station and the request direction.
 */
package no.ixsalio.osl.ui.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.VehiclesFetcher;
import no.ixsalio.osl.backend.entity.VehicleItem;
import no.ixsalio.osl.backend.entity.VehicleRequest;
import no.ixsalio.osl.backend.entity.VehicleStation;
import no.ixsalio.osl.ui.activities.TrainsTransfersScreen;
import no.ixsalio.osl.ui.activities.VehiclesBaseScreen;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.SimpleDateFormatSynced;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class VehiclesListAdapter extends ItemsAdapter<VehicleItem> {

	/**
	 * A single formatter is shared by every adapter and prints 24-hour hours and minutes in the
	 * Oslo time zone.
	 */
	private static final SimpleDateFormat OUTPUT_TIME_FORMAT = new SimpleDateFormatSynced("HH:mm", DatesHelper.OSLO_TZ);

	private VehiclesBaseScreen activity;
	private VehicleStation station;
	private VehicleRequest request;

	public VehiclesListAdapter(VehiclesBaseScreen activity, List<VehicleItem> fullVehiclesMessages, VehicleStation station, VehicleRequest request) {
		super(activity, fullVehiclesMessages);
		this.activity = activity;
		this.station = station;
		this.request = request;
	}

	private static class ViewHolder {
		public TextView depTime;
		public TextView arrTime;
		public TextView transType;
		public TextView travelTime;
		public ImageButton deviation;
		public ImageButton needsTransfer;
	}

	/**
	 * Created once per adapter, so each listener must read its row from the view's tag rather than
	 * from any captured state.
	 */
	private final View.OnClickListener deviationIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final VehicleItem item = getItem((Integer)v.getTag(R.id.list_item_id));

			activity.showDeviationMessage(item.getDeviationMessage());
		}
	};

	private final View.OnClickListener transfersClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final VehicleItem item = getItem((Integer)v.getTag(R.id.list_item_id));

			// The isToOSL direction, the item and the station together determine the transfer page
			// URL, which is handed to the new screen under the "url_string" extra.
			final String url = VehiclesFetcher.formatTransferInfoUrl(context, request.isToOSL(), item, station);
			final Intent newIntent = new Intent(context, TrainsTransfersScreen.class);
			newIntent.putExtra("url_string", url);
			context.startActivity(newIntent);
		}
	};

	@Override
	protected View createView(ViewGroup parent) {
		final View view = inflater.inflate(R.layout.vehicle_list_item, null);
		TypefaceUtils.setTypefaces(view);
		ViewHolder holder = new ViewHolder();
		holder.depTime = (TextView) view.findViewById(R.id.vehicle_list_item_dep_time);
		holder.transType = (TextView) view.findViewById(R.id.vehicle_list_item_type);
		holder.deviation = (ImageButton) view.findViewById(R.id.vehicle_list_item_deviation);
		holder.needsTransfer = (ImageButton) view.findViewById(R.id.vehicle_list_item_transfer);
		holder.arrTime = (TextView) view.findViewById(R.id.vehicle_list_item_arrival);
		holder.travelTime = (TextView) view.findViewById(R.id.vehicle_list_item_travel_time);

		holder.needsTransfer.setOnClickListener(transfersClickListener);
		holder.deviation.setOnClickListener(deviationIconClickListener);
		view.setTag(holder);

		return view;
	}

	@Override
	protected void bindView(VehicleItem item, int pos, View convertView) {
		// The cast relies on createView having put the holder in the plain tag.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// The position is rewritten on every bind because a recycled button would otherwise keep
		// an earlier row's index.
		holder.needsTransfer.setTag(R.id.list_item_id, Integer.valueOf(pos));
		holder.deviation.setTag(R.id.list_item_id, Integer.valueOf(pos));

		// Row 0 gets the odd drawable and row 1 the even one, and the two alternate from there.
		convertView.setBackgroundResource(pos % 2 == 0 ? R.drawable.list_item_odd : R.drawable.list_item_even);

		// INVISIBLE keeps each button's space in the row, so the other columns do not shift when
		// an item has no deviations or transfers.
		holder.deviation.setVisibility(item.hasDeviations() ? View.VISIBLE : View.INVISIBLE);
		holder.needsTransfer.setVisibility(item.hasTransfers() ? View.VISIBLE : View.INVISIBLE);

		holder.depTime.setText(OUTPUT_TIME_FORMAT.format(item.getDepartureTime()));
		holder.arrTime.setText(OUTPUT_TIME_FORMAT.format(item.getArrivalTime()));
		holder.transType.setText(getTransportationTypeName(item));
		holder.travelTime.setText(formatTravelTime(item));
	}

	/**
	 * Each of the four known types gets its own label, and any other type gets the unknown label.
	 */
	private String getTransportationTypeName(VehicleItem item) {
		String string;
		switch (item.getType()) {
			case TRAIN_AIRPORT:
				string = context.getString(R.string.trains_screen_station_name_airport);
				break;
			case TRAIN_REGIONAL:
				string = context.getString(R.string.trains_screen_station_name_regional);
				break;
			case BUS_AIRPORT:
				string = context.getString(R.string.bus_screen_station_name_airport);
				break;
			case BUS_REGIONAL:
				string = context.getString(R.string.bus_screen_station_name_regional);
				break;
			default:
				string = context.getString(R.string.vehicle_station_name_unknown);
				break;
		}
		return string;
	}

	/**
	 * Splits the difference between arrival and departure into hours and minutes, padding each to
	 * two digits and dropping leftover seconds. A departure at 10:05 and arrival at 11:42 give
	 * 5820 seconds, which is 1 hour and 37 minutes and is shown as "01:37". A duration of 100
	 * hours or more prints every hour digit, because the builder's capacity of 5 is only its
	 * starting size.
	 */
	private String formatTravelTime(VehicleItem item) {
		long seconds = (item.getArrivalTime().getTime() - item.getDepartureTime().getTime()) / 1000;
		int minutes = (int)((seconds % 3600) / 60);
		int hours = (int)(seconds / 3600);

		StringBuilder b = new StringBuilder(5);
		if(hours < 10) {
			b.append('0');
		}
		b.append(hours);
		b.append(':');
		if(minutes < 10) {
			b.append('0');
		}
		b.append(minutes);
		return b.toString();
	}

}
