/*
 * Shows one flight as a card. init inflates my_flight_list_item and applies custom typefaces, and
 * setFlightItem fills the direction icon, title, airline and number, time, check-in and three
 * status lines from a FlightItem. What is shown depends on whether the flight is an arrival and
 * whether it is in the future. The embedded WeatherWidget is updated with the flight's airport
 * code and receives this widget's resume and pause calls.
 */
package no.ixsalio.osl.ui.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.utilities.SpannableBuilder;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class MyFlightWidget extends FrameLayout {
	private ImageView mDirectionIcon;
	private TextView mTitle;
	private TextView mFlightCompanyAndNumber;
	private TextView mFlightTime;
	private TextView mCheckIn;
	private TextView mStatusTop;
	private TextView mStatusMiddle;
	private TextView mStatusBottom;
	private WeatherWidget mWeatherWidget;

	private int mDefaultColor;
	private int mDefaultHighlightColor;

	public MyFlightWidget(Context context) {
		super(context);
		init(context);
	}

	public MyFlightWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.my_flight_list_item, this, true);
		TypefaceUtils.setTypefaces(this);

		mDirectionIcon = (ImageView) findViewById(R.id.my_flight_direction_icon);
		mWeatherWidget = (WeatherWidget) findViewById(R.id.my_flight_weather_widget);
		mTitle = (TextView) findViewById(R.id.my_flight_title);

		mFlightCompanyAndNumber = (TextView) findViewById(R.id.my_flight_company_and_number);
		mFlightTime = (TextView) findViewById(R.id.my_flight_time);
		mCheckIn = (TextView) findViewById(R.id.my_flight_check_in);

		mStatusTop = (TextView) findViewById(R.id.my_flight_status_top);
		mStatusMiddle = (TextView) findViewById(R.id.my_flight_status_middle);
		mStatusBottom = (TextView) findViewById(R.id.my_flight_status_bottom);

		// Read once here; setLabelAndValue uses them for label and value text.
		mDefaultColor = ContextCompat.getColor(getContext(), R.color.default_color);
		mDefaultHighlightColor = ContextCompat.getColor(getContext(), R.color.default_highlight_1);
	}

	/**
	 * resume and pause only forward to the weather widget, when it was found in the layout.
	 */
	public void resume() {
		if (mWeatherWidget != null) {
			mWeatherWidget.resume();
		}
	}

	public void pause() {
		if (mWeatherWidget != null) {
			mWeatherWidget.pause();
		}
	}

	public void setFlightItem(FlightItem flight) {
		boolean isArrival = flight.getDirection() == FlightDirection.ARRIVAL;
		boolean isFuture = flight.isFutureFlight();

		mDirectionIcon.setImageResource(isArrival ? R.drawable.ic_flight_arrival : R.drawable.ic_flight_departure);

		mWeatherWidget.updateWeather(flight.getAirportCode());

		// A future flight shows a fixed title and just the flight id. Otherwise the airport name
		// is the title, hidden when empty, and the id follows the airline name as its label.
		if (isFuture) {
			mTitle.setText(R.string.my_flight_future_flight_title);
			mTitle.setVisibility(VISIBLE);
			mFlightCompanyAndNumber.setText(flight.getFlightId());
		} else {
			mTitle.setText(flight.getAirportName());
			mTitle.setVisibility(TextUtils.isEmpty(flight.getAirportName()) ? GONE : VISIBLE);
			setLabelAndValue(mFlightCompanyAndNumber, flight.getAirlineName(), flight.getFlightId());
		}

		final String timeLabel = getResources().getString(isArrival ? R.string.my_flight_arrival : R.string.my_flight_departure);
		// Future flights show only the date; others show the time, a comma and a space, then the
		// date.
		final String time = isFuture ? flight.getScheduleDate() : flight.getScheduleTime() + ", " + flight.getScheduleDate();
		setLabelAndValue(mFlightTime, timeLabel, time);

		// Check-in appears only for departures that are not in the future and have check-in data;
		// otherwise the line is hidden and its text cleared.
		if (!isArrival && !isFuture && flight.hasCheckIn()) {
			mCheckIn.setVisibility(VISIBLE);
			final String checkInLabel = getResources().getString(R.string.my_flight_check_in);
			setLabelAndValue(mCheckIn, checkInLabel, flight.getCheckIn());
		} else {
			mCheckIn.setVisibility(GONE);
			mCheckIn.setText(null);
		}

		// Each branch sets all three status lines, null where there is no value, so nothing stays
		// from a flight shown earlier. Arrivals show status, belt and belt status from top to
		// bottom; departures show gate status, gate and then status.
		if (isFuture) {
			mStatusTop.setText(null);
			mStatusMiddle.setText(null);
			mStatusBottom.setText(null);
		} else if (isArrival) {
			mStatusTop.setText(flight.getStatusLine());
			mStatusMiddle.setText(flight.hasBelt() ? buildStringAndNumber(R.string.belt, flight.getBelt()) : null);
			mStatusBottom.setText(flight.hasBeltStatus() ? flight.getBeltStatus() : null);
		} else {
			mStatusTop.setText(flight.hasGateStatus() ? flight.getGateStatus() : null);
			mStatusMiddle.setText(flight.hasGate() ? buildStringAndNumber(R.string.gate, flight.getGate()) : null);
			mStatusBottom.setText(flight.getStatusLine());
		}
	}

	/**
	 * The label gets a trailing space and the default color, the value gets the highlight color,
	 * and both use the same medium typeface.
	 */
	private void setLabelAndValue(TextView view, String label, String value) {
		SpannableBuilder builder = new SpannableBuilder(view.getContext());
		builder.append(label + " ", TypefaceUtils.CustomTypeface.FONT_AVINOR_MEDIUM, mDefaultColor);
		builder.append(value, TypefaceUtils.CustomTypeface.FONT_AVINOR_MEDIUM, mDefaultHighlightColor);

		view.setText(builder);
	}

	private String buildStringAndNumber(int title, String value) {
		// A null or empty value gives null, which clears the line. Otherwise the resource text and
		// the value are joined by a space, so a resource reading Gate with value 12 gives Gate 12.
		return value == null || value.length() == 0 ? null : getResources().getString(title) + " " + value;
	}
}
