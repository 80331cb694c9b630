/*
 * Shows a flight list that can be narrowed by a text filter, styled by direction, status and
 * whether the flight is marked as the user's own. The unfiltered list is kept in mFullList, and
 * only the filtered subset is passed down through super.setItemsList. A new list re-applies the
 * last filter, and a new filter re-runs against the last full list, so either can be set first.
 * bindView fills each row from the holder that createView stored in its tag.
 */
package no.ixsalio.osl.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alexvasilkov.android.commons.utils.Views;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.entity.FlightStatus;
import no.ixsalio.osl.utilities.StringFilter;
import no.ixsalio.osl.utilities.TypefaceUtils;
import no.ixsalio.osl.utilities.TypefaceUtils.CustomTypeface;

public class FlightsAdapter extends ItemsAdapter<FlightItem> {

    /**
     * 15 minutes in milliseconds: 15 × 60,000 = 900,000.
     */
    private static final long NEW_TIME_CHANGE_FOR_DOT = 15 * 60_000;

    private List<FlightItem> mFullList;
    private StringFilter mFilter;

    public FlightsAdapter(Context context) {
        // Starts with no items. Nothing is shown until setItemsList is called.
        super(context, null);
    }

    @Override
    public void setItemsList(List<FlightItem> list) {
        mFullList = list;
        // Re-applies the current filter to the new data. Before any filter is set, mFilter is null
        // and the full list passes through unchanged.
        setFilter(mFilter);
    }

    public void setFilter(String filter) {
        setFilter(new StringFilter(filter));
    }

    private void setFilter(StringFilter filter) {
        mFilter = filter;

        // The full list is shown unfiltered when there is no data, no filter, or the filter
        // reports that filtering should be skipped.
        if (mFullList == null || filter == null || filter.isSkipFiltering()) {
            super.setItemsList(mFullList);
        } else {
            ArrayList<FlightItem> filtered = new ArrayList<>();
            for (FlightItem flight : mFullList) {
                // The filter is tested against one string that joins the flight id, airport name,
                // airline name and airline code with spaces, so a query can match any of those
                // fields.
                String filterText = flight.getFlightId() + " " + flight.getAirportName()
                        + " " + flight.getAirlineName() + " " + flight.getAirlineCode();
                if (filter.match(filterText)) {
                    filtered.add(flight);
                }
            }
            super.setItemsList(filtered);
        }
    }

    @Override
    protected View createView(ViewGroup parent) {
        // Inflated without a parent, so layout_* attributes on the layout's root are not applied
        // here.
        View view = inflater.inflate(R.layout.flights_screen_list_item, null);
        TypefaceUtils.setTypefaces(view);

        ViewHolder holder = new ViewHolder();
        holder.scheduleTime = Views.find(view, R.id.flights_list_item_time);
        holder.destAirportName = Views.find(view, R.id.flights_list_item_destination);
        holder.flightId = Views.find(view, R.id.flights_list_item_flight_id);
        holder.gate = Views.find(view, R.id.flights_list_item_gate);
        holder.dot = Views.find(view, R.id.flights_list_item_dot);
        holder.remarks = Views.find(view, R.id.flights_list_item_remarks);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(FlightItem flight, int pos, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.scheduleTime.setText(flight.getScheduleTime());
        holder.destAirportName.setText(flight.getAirportName());
        holder.flightId.setText(flight.getFlightId());

        // Arrivals show the baggage belt in the gate column. Departures show the gate, or null
        // when there is none, which clears any text left on a recycled row.
        if (flight.getDirection() == FlightDirection.ARRIVAL) {
            holder.gate.setText(flight.getBelt());
        } else {
            holder.gate.setText(flight.hasGate() ? flight.getGate() : null);
        }

        // The dot marks cancelled flights and time changes of at least 15 minutes in either
        // direction. For a 10:00 schedule, a new time of 10:10 differs by 10 minutes and gets no
        // dot, while 10:20 or 09:40 differ by 20 minutes and get one.
        boolean showDot = false;
        if (flight.getStatus() == FlightStatus.CANCELLED) {
            showDot = true;
        } else if (flight.getStatus() == FlightStatus.NEW_TIME) {
            long statusTime = flight.getStatusDateTime();
            long flightTime = flight.getScheduleDateTime();
            if (Math.abs(statusTime - flightTime) >= NEW_TIME_CHANGE_FOR_DOT) {
                showDot = true;
            }
        }
        // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift.
        holder.dot.setVisibility(showDot ? View.VISIBLE : View.INVISIBLE);

        holder.remarks.setText(flight.getStatusLine());

        // Set on every bind because rows are recycled. Without it, a light row could keep the
        // medium font of a previous row that was the user's own flight.
        CustomTypeface typeface = flight.isMyFlight()
                ? CustomTypeface.FONT_AVINOR_MEDIUM
                : CustomTypeface.FONT_AVINOR_LIGHT;

        TypefaceUtils.setTextViewTypeface(holder.scheduleTime, typeface);
        TypefaceUtils.setTextViewTypeface(holder.destAirportName, typeface);
        TypefaceUtils.setTextViewTypeface(holder.flightId, typeface);
        TypefaceUtils.setTextViewTypeface(holder.gate, typeface);
        TypefaceUtils.setTextViewTypeface(holder.remarks, typeface);
    }

    private static class ViewHolder {
        private TextView scheduleTime;
        private TextView destAirportName;
        private TextView flightId;
        private TextView gate;
        private TextView remarks;
        private View dot;
    }

}
