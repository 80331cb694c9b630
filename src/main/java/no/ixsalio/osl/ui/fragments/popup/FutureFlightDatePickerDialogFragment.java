/*
 * A date picker for FutureFlightsScreen that opens on a given date. A past day is refused with a
 * toast; any other day is handed to the activity and the picker closes. The chosen date is kept in
 * mCalendar, which is seeded by show before the dialog is built.
 */
package no.ixsalio.osl.ui.fragments.popup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import no.ixsalio.osl.R;
import no.ixsalio.osl.ui.activities.FutureFlightsScreen;
import no.ixsalio.osl.utilities.DatesHelper;

public class FutureFlightDatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Not saved in instance state, so a recreated picker starts from the current time instead of
     * the date passed to show.
     */
    private Calendar mCalendar = Calendar.getInstance();

    public static void show(Date startDate, FragmentManager manager) {
        FutureFlightDatePickerDialogFragment f = new FutureFlightDatePickerDialogFragment();
        f.mCalendar.setTime(startDate);
        f.show(manager, null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The month is zero-based, as in Calendar, so it can be passed through unchanged.
        return new DatePickerDialog(getActivity(), this, mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Both calendars go through the same dropTime step, and only a strictly earlier value is
        // refused, so equal values are accepted.
        DatesHelper.dropTime(mCalendar);

        Calendar currentDay = Calendar.getInstance();
        DatesHelper.dropTime(currentDay);

        // The host must be FutureFlightsScreen or this cast fails.
        FutureFlightsScreen activity = (FutureFlightsScreen) getActivity();
        if(mCalendar.before(currentDay)) {
            activity.showToast(R.string.future_screen_unable_to_set_past_date);
        } else {
            activity.setPickedDate(mCalendar.getTime());
            dismiss();
        }
    }
}
