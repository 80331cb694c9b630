/*
 * Lets the user pick a parking period and shows a price table, one row per parking zone, built
 * from results of a background calculation task. Start and end times begin as tomorrow now and one
 * hour later, open a picker dialog when touched, and come back through setFromDate and setToDate.
 * Prices are requested on each resume and on each button press; each request clears the table,
 * cancels any pending task and starts a new one. The task reports back through the
 * TaskUpdateInterface callbacks: showProgress for loading, updateData for each result row, and
 * errorHandle for failure.
 */
package no.ixsalio.osl.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.ParkingCalculator;
import no.ixsalio.osl.backend.interfaces.FragmentActivityInterface;
import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.backend.tasks.GetParkingCalculations;
import no.ixsalio.osl.ui.activities.ParkingScreen;
import no.ixsalio.osl.ui.fragments.popup.ParkingPickDateDialogFragment;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class ParkingCalculatorFragment extends Fragment implements View.OnClickListener, TaskUpdateInterface<ParkingCalculator>, View.OnTouchListener {

    // layout stuff
    private LayoutInflater inflater;
    private View mainView;
    private TableLayout tableLayout;
    /**
     * Both maps are keyed by the zone number the calculation returns; popupTitlesMap holds the
     * walking-distance text and popupTypesMap the outdoor or garage text.
     */
    private SparseArray<String> popupTitlesMap;
    private SparseArray<String> popupTypesMap;
    private EditText fromTimeEdt, toTimeEdt;
    private View emptyView, loadingView;

    // interface stuff
    private FragmentActivityInterface activityFace;
    // backend stuff
    private GetParkingCalculations getPricesTask;

    private Date mFromDate;
    private Date mToDate;
    /**
     * The pattern is day.month.year, then 24-hour time. The fixed Locale.US keeps the digits and
     * separators the same on every device locale. The dates are Oslo's, so is the zone.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.US);
    {
        dateTimeFormat.setTimeZone(DatesHelper.OSLO_TZ);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentActivityInterface, otherwise attaching fails
        // with a ClassCastException.
        activityFace = (FragmentActivityInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());

        popupTitlesMap = new SparseArray<>();
        popupTypesMap = new SparseArray<>();
        // outdoor or indoor
        popupTypesMap.put(0, getString(R.string.parking_screen_Outdoor));
        popupTypesMap.put(1, getString(R.string.parking_screen_Outdoor));
        popupTypesMap.put(2, getString(R.string.parking_screen_Outdoor));
        popupTypesMap.put(3, getString(R.string.parking_screen_Outdoor));
        popupTypesMap.put(4, getString(R.string.parking_screen_Outdoor));
        popupTypesMap.put(5, getString(R.string.parking_screen_Outdoor));
        popupTypesMap.put(6, getString(R.string.parking_screen_Outdoor));
        popupTypesMap.put(7, getString(R.string.parking_screen_Outdoor));
        popupTypesMap.put(10, getString(R.string.parking_screen_P_House));

        popupTitlesMap.put(1, getString(R.string.parking_screen_500m_walk));
        popupTitlesMap.put(2, getString(R.string.parking_screen_Shuttle_walk));
        popupTitlesMap.put(3, getString(R.string.parking_screen_Shuttle_walk));
        popupTitlesMap.put(4, getString(R.string.parking_screen_Shuttle_walk));
        popupTitlesMap.put(5, getString(R.string.parking_screen_Shuttle_walk));
        popupTitlesMap.put(6, getString(R.string.parking_screen_Shuttle_walk));
        popupTitlesMap.put(7, getString(R.string.parking_screen_Shuttle_walk));
        popupTitlesMap.put(10, getString(R.string.parking_screen_50m_walk));

        // set initial dates: from tomorrow
        Calendar cal = DatesHelper.newOsloCalendar();
        // Adding to DATE keeps the same clock time, so at 14:20 the start becomes 14:20 tomorrow
        // and the end 15:20 tomorrow; times follow Oslo's calendar whatever the device zone is.
        cal.add(Calendar.DATE, 1);
        mFromDate = cal.getTime();
        cal.add(Calendar.HOUR_OF_DAY, 1);
        mToDate = cal.getTime();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.parking_calc_fragment, container, false);
        // use 'TypefaceUtils' to set custom fonts
        TypefaceUtils.setTypefaces(mainView);

        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // parking calculator
        mainView.findViewById(R.id.generatePricesBtn).setOnClickListener(this);

        // online booking
        mainView.findViewById(R.id.online_booking_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://parkering.osl.no/?utm_source=avinor.no&utm_medium=OSL&utm_campaign=venstremeny"));

                startActivity(intent);
            }
        });

        tableLayout = (TableLayout) mainView.findViewById(R.id.parking_calcs_table);
        // add table header
        View header = inflater.inflate(R.layout.parking_calculator_header_row, tableLayout, false);
        TypefaceUtils.setTypefaces(header);
        tableLayout.addView(header);

        // parking time clickers
        fromTimeEdt = (EditText) mainView.findViewById(R.id.fromTimeEdt);
        fromTimeEdt.setOnTouchListener(this);

        toTimeEdt = (EditText) mainView.findViewById(R.id.toTimeEdt);
        toTimeEdt.setOnTouchListener(this);

        // The defaults appear only as hints; the fields get real text once a date is chosen
        // through the setters.
        fromTimeEdt.setHint(dateTimeFormat.format(mFromDate));
        toTimeEdt.setHint(dateTimeFormat.format(mToDate));

        emptyView = mainView.findViewById(android.R.id.empty);
        loadingView = mainView.findViewById(R.id.loadingView);
    }

    /**
     * Updates the stored start and its field but does not refetch; new prices come on the next
     * resume or button press.
     */
    public void setFromDate(Date fromDate) {
        mFromDate = fromDate;
        fromTimeEdt.setText(dateTimeFormat.format(mFromDate));
    }

    public void setToDate(Date toDate) {
        mToDate = toDate;
        toTimeEdt.setText(dateTimeFormat.format(mToDate));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one, so the table fills with the default
        // period without a tap.
        getPrices();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getPricesTask != null) {
            // The task's callbacks write into the table and the other views, so a pending request
            // is cancelled once those views are gone.
            getPricesTask.cancel(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Only the press opens the picker. Returning true consumes the event, so the EditText's
        // own touch handling, which would focus it and raise the keyboard, never runs.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.fromTimeEdt:
                    ParkingPickDateDialogFragment.pickFromDate(mFromDate, getFragmentManager());
                    return true;
                case R.id.toTimeEdt:
                    // The end picker also gets the start date, so it can relate the end to the
                    // start.
                    ParkingPickDateDialogFragment.pickToDate(mFromDate, mToDate, getFragmentManager());
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.generatePricesBtn:
                FlurryLogger.log(FlurryLogger.PARKING_CALCULATOR_USED);
                getPrices();
                break;
        }
    }

    /**
     * setup and execute task
     */
    private void getPrices() {
        // The method needs the host activity for the toast, so it does nothing while the fragment
        // is detached.
        if (getActivity() != null) {

            // compare dates, TO date must not be before FROM date
            if (mToDate.before(mFromDate)) {
                ((ParkingScreen) getActivity()).showToast(R.string.to_date_should_be_greater);
            } else {
                showEmptyView(false);
                // reset table
                tableLayout.removeAllViews();

                // re-add header
                View header = inflater.inflate(R.layout.parking_calculator_header_row, tableLayout, false);
                tableLayout.addView(header);
                header.setPadding(0, 0, 0, 8);

                // Only the newest request may fill the table; without cancelling, rows from an
                // older period could be mixed in.
                if (getPricesTask != null) {
                    getPricesTask.cancel(true);
                }

                getPricesTask = new GetParkingCalculations(this, mFromDate, mToDate);

                getPricesTask.executeTask("https://kundeservice.europark.no/arsys/services/ARService?server=epn17&webService=OB:KA:Kalkulator");
            }
        }
    }

    @Override
    public void showProgress(boolean show) {
        // Toggles both this fragment's loading view and the host's own progress indicator.
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        activityFace.showProgress(show);
    }

    @Override
    public void manageListDataInBackground(List<ParkingCalculator> listObjects) {
    }

    @Override
    public void updateListData(List<ParkingCalculator> listObjects) {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void updateData(ParkingCalculator returnedObj) {
        // Results may arrive after the fragment has left its activity; in that case getResources()
        // would fail, so the row is dropped.
        if (isAdded()) {
            showEmptyView(false);
            activityFace.showProgress(true);

            loadingView.setVisibility(View.GONE);
            View row = inflater.inflate(R.layout.parking_calculator_row, tableLayout, false);

            TypefaceUtils.setTypefaces(row);

            // Each call appends one row under the header, so the table grows in the order the
            // results arrive.
            tableLayout.addView(row);

            // vertical padding for the row
            int left = 0;
            int top = (int) getResources().getDimension(R.dimen.parking_calc_table_pad_t_size);
            int right = 0;
            int bottom = (int) getResources().getDimension(R.dimen.parking_calc_table_pad_t_size);

            row.setPadding(left, top, right, bottom);

            TextView txt = (TextView) row.findViewById(R.id.zone);
            // The zone number is shown with a "P" prefix and is also the key into both text maps,
            // so zone 10 shows "P10", the garage type and the 50 m walk text.
            txt.setText("P" + returnedObj.getPlace());

            txt = (TextView) row.findViewById(R.id.type);
            txt.setText(popupTypesMap.get(returnedObj.getPlace()));

            txt = (TextView) row.findViewById(R.id.access);
            txt.setText(popupTitlesMap.get(returnedObj.getPlace()));


            txt = (TextView) row.findViewById(R.id.yourPrice);
            // The sum is followed by ",-", so a sum of 250 shows as "250,-".
            txt.setText(returnedObj.getSumPrice() + ",-");
        }
    }

    private void showEmptyView(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public Context getMeContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public boolean useList() {
        return false;
    }

    @Override
    public void errorHandle(Integer result) {
        // Every error code gets the same result: the empty view is shown in place of the price
        // rows.
        showEmptyView(true);
    }
}
