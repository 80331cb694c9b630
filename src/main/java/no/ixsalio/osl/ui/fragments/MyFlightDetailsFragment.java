/*
 * Shows one flight's details, taken from the FlightItem in mFlight. newInstance sets that field
 * directly, and InstanceStateManager saves and restores it. onCreateView finds the views and calls
 * setUpFlightInfo, which shows either a short summary for a future flight or full remarks,
 * details, waiting time and weather. Between onResume and onPause, two loaders are subscribed
 * whose listeners fill the header image and the waiting time. The host calls the public methods to
 * open the map, edit the reference number (kept in AppPreferences per flight) or share the flight
 * as plain text.
 */
package no.ixsalio.osl.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.state.InstanceStateGson;
import com.alexvasilkov.android.commons.state.InstanceStateManager;
import com.alexvasilkov.android.commons.utils.Views;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.domain.DestinationInfo;
import no.ixsalio.osl.domain.WeatherInfo;
import no.ixsalio.osl.map.domain.MapDirection;
import no.ixsalio.osl.map.ui.activity.MapActivity;
import no.ixsalio.osl.tasks.BaseLoader;
import no.ixsalio.osl.tasks.DestinationsLoader;
import no.ixsalio.osl.tasks.SecurityWaitingTimeLoader;
import no.ixsalio.osl.ui.widgets.WeatherWidget;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.SpannableBuilder;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class MyFlightDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Serialized with Gson into the saved state, so a recreated fragment gets its flight from the
     * bundle rather than from newInstance.
     */
    @InstanceStateGson
    private FlightItem mFlight;
    /**
     * Resolved in onCreateView and used by setLabelAndValue for the label and value spans.
     */
    private int mDefaultColor;
    private int mDefaultHighlightColor;

    private TextView mTitle;
    private TextView mSubtitle;
    private ImageView mImage;

    private View mRemarksLayout;
    private TextView mRemarks;
    private TextView mGateOrBeltStatus;

    private View mDetailsLayout;
    private TextView mFlightTime;
    private TextView mFlightDate;
    private TextView mAirline;
    private TextView mCheckIn;
    private TextView mGateOrBeltNumber;

    private View mWaitingTimeLayout;
    private TextView mWaitingTime;

    private View mWeatherLayout;
    private TextView mWeatherLabel;
    private WeatherWidget mWeatherWidget;

    private View mReferenceLayout;
    private TextView mReferenceNumber;
    private TextView mFutureFlightInfo;

    /**
     * The flight is put on the instance rather than in arguments, so after recreation only the
     * restore in onCreate brings it back.
     */
    public static MyFlightDetailsFragment newInstance(FlightItem flight) {
        MyFlightDetailsFragment fragment = new MyFlightDetailsFragment();
        fragment.mFlight = flight;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onResume and onCreateView, which both read mFlight.
        InstanceStateManager.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InstanceStateManager.saveInstanceState(this, outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The airport code is the loader key, so no destination lookup is made when it is empty.
        if (!TextUtils.isEmpty(mFlight.getAirportCode())) {
            DestinationsLoader.get().subscribe(mFlight.getAirportCode(), mDestinationListener);
        }
        // Subscribed for every flight, even though the waiting-time row is only shown for
        // non-future departures.
        SecurityWaitingTimeLoader.get().subscribe(mWaitingTimeListener);

        // Guards the case where onCreateView has not yet assigned the widget.
        if (mWeatherWidget != null) {
            mWeatherWidget.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribing passes the same final listener instances used in onResume, including when
        // the destination subscribe was skipped.
        DestinationsLoader.get().unsubscribe(mDestinationListener);
        SecurityWaitingTimeLoader.get().unsubscribe(mWaitingTimeListener);

        if (mWeatherWidget != null) {
            mWeatherWidget.pause();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_flight_details_fragment, container, false);

        // Typefaces are applied once to the whole inflated tree before the individual views are
        // looked up.
        TypefaceUtils.setTypefaces(view);

        mImage = Views.find(view, R.id.my_flight_image);
        mTitle = Views.find(view, R.id.my_flight_title);
        mSubtitle = Views.find(view, R.id.my_flight_subtitle);

        mRemarksLayout = Views.find(view, R.id.my_flight_remarks_layout);
        mRemarks = Views.find(view, R.id.my_flight_remarks);
        mGateOrBeltStatus = Views.find(view, R.id.my_flight_gate_or_belt_status);

        mDetailsLayout = Views.find(view, R.id.my_flight_details_layout);
        mFlightTime = Views.find(view, R.id.my_flight_time);
        mFlightDate = Views.find(view, R.id.my_flight_date);
        mAirline = Views.find(view, R.id.my_flight_company_and_number);
        mCheckIn = Views.find(view, R.id.my_flight_check_in);
        mGateOrBeltNumber = Views.find(view, R.id.my_flight_gate_or_belt_number);

        mWaitingTimeLayout = Views.find(view, R.id.my_flight_waiting_time_layout);
        mWaitingTime = Views.find(view, R.id.my_flight_waiting_time);

        mWeatherLayout = Views.find(view, R.id.my_flight_weather_layout);
        mWeatherLabel = Views.find(view, R.id.my_flight_weather_label);
        mWeatherWidget = Views.find(view, R.id.my_flight_weather_widget);
        // When the widget reports no weather, the whole weather block is hidden, overriding the
        // visibility set in setUpFlightInfo.
        mWeatherWidget.setOnWeatherUpdatedListener(new WeatherWidget.OnWeatherWidgetUpdatedListener() {
            @Override
            public void onWeatherWidgetUpdated(WeatherInfo info) {
                mWeatherLayout.setVisibility(info == null ? View.GONE : View.VISIBLE);
            }
        });

        mReferenceLayout = Views.find(view, R.id.my_flight_reference_number_layout);
        mReferenceNumber = Views.find(view, R.id.my_flight_reference_number);
        // Tapping the reference number opens the edit dialog through onClick.
        mReferenceNumber.setOnClickListener(this);

        mFutureFlightInfo = Views.find(view, R.id.my_flight_future_info);

        // These colours must be resolved before setUpFlightInfo, because setLabelAndValue reads
        // them.
        mDefaultColor = ContextCompat.getColor(getActivity(), R.color.default_color);
        mDefaultHighlightColor = ContextCompat.getColor(getActivity(), R.color.default_highlight_1);

        setUpFlightInfo();

        return view;
    }

    private void setUpFlightInfo() {
        // For a future flight only the title, the future-flight notice and the reference block
        // stay visible. A non-future departure also shows remarks, details, waiting time and
        // weather, while a non-future arrival shows all of these except waiting time.
        boolean isArrival = mFlight.getDirection() == FlightDirection.ARRIVAL;
        boolean isFuture = mFlight.isFutureFlight();

        mRemarksLayout.setVisibility(isFuture ? View.GONE : View.VISIBLE);
        mDetailsLayout.setVisibility(isFuture ? View.GONE : View.VISIBLE);
        mWaitingTimeLayout.setVisibility(!isFuture && !isArrival ? View.VISIBLE : View.GONE);
        mWeatherLayout.setVisibility(isFuture ? View.GONE : View.VISIBLE);
        mFutureFlightInfo.setVisibility(isFuture ? View.VISIBLE : View.GONE);

        showFlightTitle();

        if (isFuture) {
            int res = isArrival ? R.string.my_flight_details_future_arrival :
                    R.string.my_flight_details_future_departure;
            mFutureFlightInfo.setText(res);
        } else {
            // showFlightRemarks may hide the remarks layout again when the flight has neither a
            // status nor a belt or gate status.
            showFlightRemarks();

            mFlightDate.setText(getFlightDateFormatted());
            mFlightTime.setText(mFlight.getScheduleTime());

            showFlightDetails();

            mWeatherLabel.setText(isArrival
                    ? R.string.my_flight_details_weather_origin
                    : R.string.my_flight_details_weather_destination
            );
            // The same airport code gives origin weather for an arrival and destination weather
            // for a departure, matching the label chosen above.
            mWeatherWidget.updateWeather(mFlight.getAirportCode());
        }

        // Runs for both future and current flights, so a saved reference is always shown when
        // present.
        showReferenceNumber();
    }

    /**
     * Future flights show the flight id over the formatted date. Others show the airport name over
     * a route in travel order: for code "XYZ", an arrival reads "XYZ - OSL" and a departure "OSL -
     * XYZ". With an empty code the subtitle is left untouched.
     */
    private void showFlightTitle() {
        if (mFlight.isFutureFlight()) {
            mTitle.setText(mFlight.getFlightId());
            mSubtitle.setText(getFlightDateFormatted());
        } else {
            mTitle.setText(mFlight.getAirportName());
            String airportCode = mFlight.getAirportCode();
            if (!TextUtils.isEmpty(airportCode)) {
                if (mFlight.getDirection() == FlightDirection.ARRIVAL) {
                    mSubtitle.setText(airportCode + " - OSL");
                } else {
                    mSubtitle.setText("OSL - " + airportCode);
                }
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    private void showFlightRemarks() {
        final boolean isArrival = mFlight.getDirection() == FlightDirection.ARRIVAL;

        boolean hasStatus = mFlight.hasStatus();
        boolean hasBeltOrGateStatus = isArrival
                ? mFlight.hasBeltStatus()
                : mFlight.hasGateStatus();

        mRemarksLayout.setVisibility(hasStatus || hasBeltOrGateStatus
                ? View.VISIBLE
                : View.GONE
        );

        mRemarks.setVisibility(hasStatus ? View.VISIBLE : View.GONE);
        mRemarks.setText(mFlight.getStatusLine());

        mGateOrBeltStatus.setVisibility(hasBeltOrGateStatus ? View.VISIBLE : View.GONE);
        // The text is set even when the view is hidden, so a stale value never shows if it becomes
        // visible.
        mGateOrBeltStatus.setText(isArrival ? mFlight.getBeltStatus() : mFlight.getGateStatus());

        mRemarks.setGravity(hasBeltOrGateStatus
                ? Gravity.LEFT
                : Gravity.CENTER
        );
        mGateOrBeltStatus.setGravity(hasStatus
                ? Gravity.RIGHT
                : Gravity.CENTER
        );
    }

    /**
     * The airline line is labelled with the airline name and valued with the flight id. Check-in
     * appears only for departures that have it, and the number row shows the belt for arrivals or
     * the gate for departures, hidden when that value is missing.
     */
    private void showFlightDetails() {
        setLabelAndValue(mAirline, mFlight.getAirlineName(), mFlight.getFlightId());

        boolean isArrival = mFlight.getDirection() == FlightDirection.ARRIVAL;
        if (!isArrival && mFlight.hasCheckIn()) {
            mCheckIn.setVisibility(View.VISIBLE);
            setLabelAndValue(mCheckIn,
                    getResources().getString(R.string.my_flight_check_in),
                    mFlight.getCheckIn());
        } else {
            mCheckIn.setVisibility(View.GONE);
        }

        boolean hasBeltOrGate = isArrival ? mFlight.hasBelt() : mFlight.hasGate();
        mGateOrBeltNumber.setVisibility(hasBeltOrGate ? View.VISIBLE : View.GONE);
        if (hasBeltOrGate) {
            if (isArrival) {
                String belt = getString(R.string.belt);
                setLabelAndValue(mGateOrBeltNumber, belt, mFlight.getBelt());
            } else {
                String gate = getString(R.string.gate);
                setLabelAndValue(mGateOrBeltNumber, gate, mFlight.getGate());
            }
        }
    }

    /**
     * Hidden when no reference is stored; also called after the dialog saves or clears a value, to
     * refresh the block.
     */
    private void showReferenceNumber() {
        String referenceNumber = AppPreferences.getMyFlightReferenceNumber(mFlight);
        mReferenceLayout.setVisibility(TextUtils.isEmpty(referenceNumber)
                ? View.GONE
                : View.VISIBLE);
        mReferenceNumber.setText(referenceNumber);
    }

    /**
     * Date only (with year and an abbreviated month, no time), formatted in the DatesHelper.OSLO
     * zone so it does not depend on the device's time zone.
     */
    private String getFlightDateFormatted() {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_MONTH;
        String timeZone = DatesHelper.OSLO;
        return DatesHelper.format(mFlight.getScheduleDateTime(), flags, timeZone);
    }

    @Override
    public void onClick(View v) {
        // The reference number view is the only one registered with this listener.
        switch (v.getId()) {
            case R.id.my_flight_reference_number:
                showReferenceNumberDialog();
                break;
        }
    }

    /**
     * Kept in final fields so that unsubscribe receives the exact instance that was subscribed.
     */
    private final BaseLoader.SimpleLoaderListener<DestinationInfo> mDestinationListener =
            new BaseLoader.SimpleLoaderListener<DestinationInfo>() {
                @Override
                public void onLoaded(String key, DestinationInfo value) {
                    onDestinationLoaded(value);
                }
            };

    private final BaseLoader.SimpleLoaderListener<String> mWaitingTimeListener =
            new BaseLoader.SimpleLoaderListener<String>() {
                @Override
                public void onLoaded(String key, String value) {
                    onWaitingTimeLoaded(value);
                }
            };

    private void onDestinationLoaded(DestinationInfo info) {
        // A null result or a missing image leaves the current picture in place; otherwise Glide
        // loads the URL into mImage with a cross-fade.
        String photoUrl = info == null ? null : info.getImage();
        if (photoUrl != null) {
            Glide.with(mImage)
                    .load(photoUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mImage);
        }
    }

    private void onWaitingTimeLoaded(String waitingTime) {
        mWaitingTime.setText(waitingTime);
    }

    /**
     * Builds "label value" in one font, with the label and its trailing space in the default
     * colour and the value highlighted; for example, label "Gate" and value "12" give "Gate 12".
     */
    private void setLabelAndValue(TextView tv, String label, String value) {
        SpannableBuilder builder = new SpannableBuilder(tv.getContext());
        builder.append(label + " ", TypefaceUtils.CustomTypeface.FONT_AVINOR_LIGHT, mDefaultColor);
        builder.append(value, TypefaceUtils.CustomTypeface.FONT_AVINOR_LIGHT, mDefaultHighlightColor);
        tv.setText(builder);
    }

    /**
     * Mirrors the branches of showGateOnMap: true when a gate is known, or for any arrival even
     * without a gate.
     */
    public boolean canShowGateOnMap() {
        return mFlight.hasGate() || mFlight.getDirection() == FlightDirection.ARRIVAL;
    }

    public void showGateOnMap() {
        // A known gate takes precedence, so an arrival with a gate opens on that gate instead of
        // the arrival area.
        if (mFlight.hasGate()) {
            MapActivity.builder()
                    .showGate(mFlight.getGate())
                    .open(getActivity());

        } else if (mFlight.getDirection() == FlightDirection.ARRIVAL) {
            MapActivity.builder()
                    .direction(MapDirection.ARRIVAL)
                    .open(getActivity());
        }
    }

    /**
     * Pre-fills the field with the stored reference. OK trims the input, removes the stored value
     * when the result is empty and saves it otherwise, then refreshes the shown number. Cancel
     * only closes the dialog.
     */
    public void showReferenceNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);

        View dialog = Views.inflate(getActivity(), R.layout.my_flight_add_reference_dialog);

        final EditText referenceField = Views.find(dialog, R.id.reference_number);
        referenceField.setText(AppPreferences.getMyFlightReferenceNumber(mFlight));

        builder.setTitle(R.string.my_flight_add_reference);
        builder.setView(dialog);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                String value = referenceField.getText().toString().trim();
                if (value.length() == 0) {
                    AppPreferences.removeMyFlightReferenceNumber(mFlight);
                } else {
                    AppPreferences.setMyFlightReferenceNumber(mFlight, value);
                }
                showReferenceNumber();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog alertDialog = builder.create();
        // When the field gains focus, the soft keyboard is forced open and the cursor moves to the
        // end, so the user continues the existing text.
        referenceField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    referenceField.setSelection(referenceField.length());
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Future flights cannot be shared; shareFlight checks this itself, so calling it anyway does
     * nothing.
     */
    public boolean canShareFlight() {
        return !mFlight.isFutureFlight();
    }

    public void shareFlight() {
        if (canShareFlight()) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, buildShareSubject(mFlight));
            sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(mFlight));
            sendIntent.setType("text/plain");
            // The chooser has a null title and lets the user pick any app that accepts plain text.
            startActivity(Intent.createChooser(sendIntent, null));
        }
    }

    private String buildShareSubject(FlightItem flight) {
        boolean isArrival = flight.getDirection() == FlightDirection.ARRIVAL;

        // An arrival's subject uses this airport's name string, while a departure's uses the other
        // airport's name.
        return getString(R.string.my_flight_share_subject,
                isArrival ? getString(R.string.osl_airport_name) : flight.getAirportName());
    }

    /**
     * Builds a route line with the airport code in brackets, then a direction label with the date
     * and time, then the flight id. Optional blocks are separated by blank lines. For a departure
     * to "Name" (XYZ) this starts "OSL - Name (XYZ)", then the departure label with the schedule
     * date and time, then the flight id.
     */
    private String buildShareText(FlightItem flight) {
        StringBuilder sb = new StringBuilder();

        if (flight.getDirection() == FlightDirection.ARRIVAL) {
            sb.append(flight.getAirportName()).append(" (").append(flight.getAirportCode())
                    .append(')');
            sb.append(" - ").append("OSL").append('\n');
            sb.append(getString(R.string.my_flight_arrival));
        } else {
            sb.append("OSL").append(" - ");
            sb.append(flight.getAirportName()).append(" (").append(flight.getAirportCode())
                    .append(')')
                    .append('\n');
            sb.append(getString(R.string.my_flight_departure));
        }

        sb.append(' ').append(flight.getScheduleDate());
        sb.append(", ").append(flight.getScheduleTime());
        sb.append('\n').append(flight.getFlightId());

        if (flight.hasStatus()) {
            sb.append('\n').append('\n').append(flight.getStatusLine());
        }

        // Check-in and gate are added only for departures. The blank line is added only if at
        // least one of them exists, and a single newline separates them when both do.
        if (flight.getDirection() == FlightDirection.DEPARTURE) {
            boolean hasCheckIn = flight.hasCheckIn();
            boolean hasGate = flight.hasGate();

            if (hasCheckIn || hasGate) {
                sb.append('\n').append('\n');
            }

            if (hasCheckIn) {
                sb.append(getString(R.string.my_flight_check_in))
                        .append(' ').append(flight.getCheckIn());
            }
            if (hasCheckIn && hasGate) {
                sb.append('\n');
            }
            if (hasGate) {
                sb.append(getString(R.string.gate)).append(": ").append(flight.getGate());
            }
        }

        String reference = AppPreferences.getMyFlightReferenceNumber(flight);
        // The stored reference is added as a final block, after its own blank line.
        if (reference != null) {
            sb.append('\n').append('\n')
                    .append(getString(R.string.my_flight_share_reference)).append(": ")
                    .append(reference);
        }

        return sb.toString();
    }
}
