/*
 * Supplies an eight-day list of dates, from yesterday through six days ahead, as packed day ints
 * for a dates popup. updateDates resets the shared Calendar to today, steps back one day and packs
 * each of the eight days through DatesHelper. getView formats each packed day with weekday, date
 * and abbreviated month, and adds a relative label in front when DatesHelper returns one. The same
 * Calendar is reused by updateDates and formatDate.
 */
package no.ixsalio.osl.ui.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alexvasilkov.android.commons.utils.Views;

import java.util.Calendar;

import no.ixsalio.osl.R;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class FlightsFilterDatesAdapter extends BaseAdapter {

    /**
     * Supplied by the caller and overwritten by updateDates, so the caller's own value in it is
     * not kept.
     */
    private final Calendar mCalendar;
    private int[] mDays;

    public FlightsFilterDatesAdapter(Calendar calendar) {
        mCalendar = calendar;
        updateDates();
    }

    /**
     * Does not call notifyDataSetChanged itself. A caller that refreshes the days later must
     * notify the adapter so the list redraws.
     */
    public void updateDates() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        DatesHelper.dropTime(mCalendar);

        // Starting one day back gives index 0 as yesterday, index 1 as today and index 7 as six
        // days ahead.
        mCalendar.add(Calendar.DAY_OF_YEAR, -1);
        mDays = new int[8];
        for (int i = 0; i < 8; i++) {
            mDays[i] = DatesHelper.packDay(mCalendar);
            mCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    @Override
    public int getCount() {
        return mDays.length;
    }

    @Override
    public Integer getItem(int position) {
        return mDays[position];
    }

    @Override
    public long getItemId(int position) {
        // Each of the eight packed days is distinct, so the packed value also serves as the row
        // id.
        return mDays[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = Views.inflate(parent, R.layout.flights_dates_popup_item);
            TypefaceUtils.setTypefaces(convertView);
        }

        // The cast requires the item layout's root to be a TextView.
        TextView text = (TextView) convertView;
        text.setText(formatDate(text.getContext(), mDays[position]));

        return convertView;
    }

    private String formatDate(Context context, int day) {
        int relativeId = DatesHelper.getRelativeDayId(mCalendar, day);

        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_MONTH;

        String date = DatesHelper.format(DatesHelper.unpackDay(mCalendar, day),
                flags, DatesHelper.OSLO);

        // A value of -1 means there is no relative label. Otherwise the result reads "<label>,
        // <date>".
        if (relativeId != -1) {
            date = context.getString(relativeId) + ", " + date;
        }

        return date;
    }

}
