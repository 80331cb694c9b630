/*
 * Lets the user pick a parking from-date or to-date in two steps: a date picker, then a time
 * picker, each shown as a new instance of this dialog. pickFromDate and pickToDate work out the
 * lower bound and call show, which sets the fields before showing; the annotated fields are saved
 * and restored when the fragment is recreated. onDateSet checks the day against the bound and
 * reopens the dialog in time mode. onTimeSet checks the exact instant and passes it to the
 * calculator fragment of the hosting ParkingScreen. mCalendar is shared scratch space, so each
 * step first resets it from mDate.
 */
package no.ixsalio.osl.ui.fragments.popup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.alexvasilkov.android.commons.state.InstanceState;
import com.alexvasilkov.android.commons.state.InstanceStateManager;

import java.util.Calendar;
import java.util.Date;

import no.ixsalio.osl.R;
import no.ixsalio.osl.ui.activities.ParkingScreen;
import no.ixsalio.osl.ui.fragments.ParkingCalculatorFragment;
import no.ixsalio.osl.utilities.DatesHelper;

public class ParkingPickDateDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener
{
    /**
     * True when the result goes to the from-date and false for the to-date; it also picks which
     * error toast is shown.
     */
    @InstanceState
    private boolean mPickingFromDate;
    @InstanceState
    private Date mDate;
    /**
     * The earliest allowed value: the date step compares only its day, and the time step compares
     * the exact instant.
     */
    @InstanceState
    private Date mMinDate;
    /**
     * Not saved with the instance state because it holds nothing between calls; every use sets it
     * first.
     */
    private final Calendar mCalendar = DatesHelper.newOsloCalendar();
    /**
     * False shows the date picker and true shows the time picker; onDateSet and onTimeSet each
     * ignore callbacks from the other mode.
     */
    @InstanceState
    private boolean mPickingTime;

    public static void pickFromDate(Date fromDate, FragmentManager fragmentManager)
    {
        /*
         The "From"-date should be set to at least the start of the day after the current day.
        */
        Calendar currentDay = DatesHelper.newOsloCalendar();
        // Tomorrow in the Oslo calendar, so a from-date on today's date is rejected.
        currentDay.add(Calendar.DAY_OF_MONTH, 1);
        DatesHelper.dropTime(currentDay);
        show(fromDate, currentDay.getTime(), true, false, fragmentManager);
    }

    public static void pickToDate(Date fromDate, Date toDate, FragmentManager fragmentManager)
    {
        // The current from-date is the to-date's lower bound, so a to-date before it is refused.
        show(toDate, fromDate, false, false, fragmentManager);
    }

    private static void show(Date date, Date minDate, boolean pickingFromDate, boolean pickTime,
                             FragmentManager fragmentManager)
    {
        ParkingPickDateDialogFragment dialog = new ParkingPickDateDialogFragment();
        dialog.mDate = date;
        dialog.mMinDate = minDate;
        dialog.mPickingFromDate = pickingFromDate;
        dialog.mPickingTime = pickTime;
        dialog.show(fragmentManager, null /* tag */);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fields set in show are carried across recreation in the saved state.
        InstanceStateManager.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        InstanceStateManager.saveInstanceState(this, outState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // mDate must be set by show; both pickers start from it, and the time picker uses 24-hour
        // mode.
        mCalendar.setTime(mDate);
        return mPickingTime ?
            new TimePickerDialog(getActivity(), this, mCalendar.get(Calendar.HOUR_OF_DAY),
                mCalendar.get(Calendar.MINUTE), true) :
            new DatePickerDialog(getActivity(), this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        if (!mPickingTime)
        {
            // Resetting from mDate keeps the time of day carried into this step, because
            // isDateBefore may have left other values in the calendar.
            mCalendar.setTime(mDate);
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date pickedDate = mCalendar.getTime();
            // Only days are compared, so a day equal to mMinDate's day passes even if its time is
            // earlier; the time step catches that case.
            if (isDateBefore(pickedDate, mMinDate))
            {
                showErrorMessage();
            }
            else
            {
                dismiss();
                // The new instance keeps mMinDate and the from/to mode and only switches to time
                // mode, so the bound is checked again on the full instant.
                show(pickedDate, mMinDate, mPickingFromDate, true, getFragmentManager());
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        if (mPickingTime)
        {
            mCalendar.setTime(mDate);
            mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mCalendar.set(Calendar.MINUTE, minute);
            // Seconds and milliseconds are cleared so the result is a whole minute.
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);

            Date pickedDate = mCalendar.getTime();
            // With a from-date of 10:00 on the same day, picking 09:30 is rejected and 10:00 is
            // accepted, because before() is strict.
            if (isTimeBefore(pickedDate, mMinDate))
            {
                showErrorMessage();
            }
            else
            {
                dismiss();
                returnPickedDate(pickedDate);
            }
        }
    }

    /**
     * Overwrites mCalendar and compares the two day values returned by DatesHelper.dropTime.
     */
    private boolean isDateBefore(Date d1, Date d2)
    {
        mCalendar.setTime(d1);
        long date1 = DatesHelper.dropTime(mCalendar);
        mCalendar.setTime(d2);
        long date2 = DatesHelper.dropTime(mCalendar);
        return date1 < date2;
    }

    private boolean isTimeBefore(Date d1, Date d2)
    {
        return d1.before(d2);
    }

    private void showErrorMessage()
    {
        if (getActivity() != null)
        {
            if (mPickingFromDate)
            {
                ((ParkingScreen) getActivity()).showToast(R.string.need_set_a_future_date);
            }
            else
            {
                ((ParkingScreen) getActivity()).showToast(R.string.to_date_should_be_greater);
            }
        }
    }

    /**
     * If the activity or its calculator fragment is missing, the picked date is dropped without
     * notice.
     */
    private void returnPickedDate(Date date)
    {
        if (getActivity() != null)
        {
            ParkingCalculatorFragment fragment = ((ParkingScreen) getActivity()).getCalculatorFragment();
            if (fragment != null)
            {
                if (mPickingFromDate)
                {
                    fragment.setFromDate(date);
                }
                else
                {
                    fragment.setToDate(date);
                }
            }
        }
    }
}
