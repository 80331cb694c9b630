/*
 * Lets the user enter a flight number, pick a date and choose departure or arrival, then registers
 * that flight as one of their own. The two direction labels set mDirection and repaint themselves.
 * The add button checks the typed id against a pattern, builds a FlightItem for the picked
 * calendar day and starts an UpdateFutureFlight task. That task answers through the inner
 * listener, which locks the inputs while it runs and then shows an alert or confirms the flight
 * and returns to the home screen.
 */
package no.ixsalio.osl.ui.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alexvasilkov.android.commons.utils.Views;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.backend.statics.StaticData;
import no.ixsalio.osl.backend.tasks.UpdateFutureFlight;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.ui.fragments.popup.FutureFlightDatePickerDialogFragment;
import no.ixsalio.osl.ui.fragments.popup.PopupCustomViewFragment;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.KeyboardUtils;
import no.ixsalio.osl.utilities.NavHelper;
import no.ixsalio.osl.utilities.PopupItem;

public class FutureFlightsScreen extends OslActivity implements View.OnClickListener {

	private AutoCompleteTextView mNumberView;
	private EditText mDateView;
	private TextView mFromView;
	private TextView mToView;
	private Button mButtonAdd;

	/**
	 * Uses the default locale's medium date style, both for the initial field text and for every
	 * date set later through setPickedDate.
	 */
	private final DateFormat mDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
	/**
	 * A single listener serves every add attempt. It reads mDirection and mFutureFlight only when
	 * the task answers, not when the task starts.
	 */
	private final FlightsUpdateListener mFlightsUpdateListener = new FlightsUpdateListener();
	/**
	 * Replaced on each add attempt and null when validation fails. The listener's fallback branch
	 * saves this instance locally.
	 */
	private FlightItem mFutureFlight;

	/**
	 * Used only as autocomplete suggestions for the number field. createFutureFlight never checks
	 * input against this list.
	 */
	private static final String[] AIRLINE_SHORT_NAMES = {"AA","AAF","AAG","AAT","AB","ABD","AC","AD","AE","AEA","AF","AG","AH","AHR",
		"AI","AIA","AJ","AK","AL","AM","AMK","AN","AO","APR","AQ","AR","AS","AT","ATV","AU","AV",
		"AVB","AXE","AXY","AY","AZ","A3","A4","A5","A6","A7","A8","BA","BB","BBL","BCS","BD","BE",
		"BG","BGT","BH","BHL","BI","BIE","BJ","BK","BL","BLX","BN","BO","BP","BQ","BRW","BT","BU",
		"BUR","BV","BW","BWL","BX","BY","B2","B3","B4","B5","B6","B7","B9","CA","CAI","CCE","CCN",
		"CE","CF","CFC","CFR","CIN","CJ","CJE","CL","CLA","CM","CNB","CO","CP","CQ","CR","CRL","CS",
		"CTM","CU","CV","CW","CX","CY","CZ","C2","C4","C6","C7","C8","C9","DBR","DC","DE","DI","DJ",
		"DK","DL","DM","DNU","DP","DS","DT","DTR","DU","DX","DY","D2","D3","D4","D5","D6","D7","D9",
		"ECA","EI","EK","ERJ","ES","ET","EU","EW","EXN","EY","EZ","EZE","E2","E3","E4","E5","E6","E7",
		"E8","E9","FA","FAT","FB","FBR","FC","FD","FF","FG","FHY","FI","FJ","FJE","FLT","FM","FNY",
		"FP","FQ","FR","FS","FU","FUA","FV","FX","FYG","F2","F3","F4","F5","F8","F9","GA","GB","GD",
		"GEN","GF","GG","GH","GIL","GJ","GL","GMA","GN","GO","GR","GS","GT","GU","GV","GW","GX","GZ",
		"GZA","G3","G5","G7","G8","HA","HCY","HEP","HF","HG","HK","HM","HS","HTA","HV","HW","H3","H4",
		"H5","H6","H7","H8","IA","IB","IBZ","IC","IE","IG","IH","IJ","INR","IQ","IR","IT","IW","IWD",
		"IWE","IY","IZ","I9","JAF","JD","JE","JG","JJ","JK","JKK","JL","JM","JP","JQ","JR","JS","JTG",
		"JTI","JU","JW","JX","JY","JZ","J2","J5","J6","J7","J8","KA","KAT","KBR","KD","KE","KF","KG",
		"KGC","KJC","KK","KL","KM","KQ","KRO","KU","KZ","K2","K3","K4","K5","K6","K7","K9","LA","LAT",
		"LB","LBT","LF","LG","LH","LJ","LM","LN","LNX","LO","LPP","LR","LS","LSK","LT","LTC","LV",
		"LX","LXO","LXR","LY","LZ","L3","L4","L5","L6","L7","L8","L9","MA","MCA","MD","MDI","ME",
		"MF","MG","MH","MHS","MJ","MK","MM","MMD","MN","MO","MON","MOV","MP","MS","MSC","MTL","MU",
		"MX","MY","MZ","M3","M4","M5","M6","M9","NAW","NB","NC","NF","NFA","NG","NH","NI","NJE","NK",
		"NM","NO","NP","NPT","NRD","NTR","NV","NVR","NW","NZ","N2","N4","N5","N6","N8","N9","OA","OF",
		"OK","OL","OM","OS","OSL","OSP","OU","OV","PDA","PF","PGT","PH","PI","PK","PL","PNR","PR","PRI",
		"PS","PT","PTG","PU","PX","PY","PZ","P4","P5","P6","P7","P8","QF","QI","QJ","QL","QM","QO","QR",
		"QS","QT","QTM","QY","Q2","Q4","Q5","Q7","Q9","RB","RBB","RC","RCK","RF","RG","RJ","RK","RL",
		"RN","RO","RR","RS","RY","R2","R3","R5","R6","R7","R8","R9","SA","SB","SD","SE","SEU","SF","SG",
		"SH","SHE","SHK","SHY","SI","SK","SN","SNX","SOR","SOX","SP","SPP","SQ","SR","SRR","SSP","ST",
		"SU","SUS","SV","SVF","SW","SWW","SZ","S2","S4","S6","S7","S8","TA","TAT","TAY","TC","TE","TF",
		"TG","TI","TK","TL","TLL","TM","TNT","TP","TQ","TR","TRA","TRQ","TT","TTF","TU","TV","TVL",
		"TW","TWE","TWI","TY","TZ","T2","T3","T4","T5","T6","T8","UA","UAK","UC","UK","UL","UM","UN",
		"US","UT","UU","UV","UY","U3","U4","U5","U6","U7","VA","VB","VD","VE","VEA","VEX","VIK","VL",
		"VM","VO","VP","VRE","VS","VSG","VT","VV","VX","VZ","V2","V4","V5","V8","V9","WA","WAS","WD",
		"WF","WG","WH","WLC","WLX","WR","WT","WV","WX","WY","WZ","W3","W6","W7","W8","W9","XK","XO",
		"XQ","XT","X3","X5","X6","X7","X8","X9","YC","YK","YM","YP","YW","Y2","Y4","Y5","Y6","Y7","Y8","Y9",
		"ZB","ZC","ZE","ZJ","ZL","ZQ","ZR","ZT","ZU","ZY","Z3","Z4","Z6","Z7","Z9","0A","0O","1B","1I",
		"1P","1Z","2A","2B","2D","2E","2F","2G","2J","2K","2L","2M","2N","2P","2Q","2R","2S","2T","2U",
		"2W","2Y","2Z","3A","3B","3G","3H","3J","3M","3N","3Q","3R","3S","3T","3U","3X","3Y","4D","4E",
		"4J","4K","4R","4U","4V","4W","4X","4Y","5A","5E","5F","5K","5N","5O","5R","5S","5T","5W","5X",
		"5Y","5Z","6A","6C","6F","6L","6N","6P","6S","6U","6Y","7C","7F","7G","7J","7K","7L","7M","7P",
		"7W","7X","7Z","8A","8B","8E","8K","8P","8S","8W","9A","9C","9E","9I","9K","9M","9P","9T","9U",
		"9W","9X","9Y"};
	/**
	 * Two letters or digits, an optional letter, three or four digits, then an optional letter.
	 * For example "SK1234" and "DY123A" match. Lowercase input is accepted because the text is
	 * uppercased before matching.
	 */
	private static final String FLIGHT_ID_PATTERN = "([A-Z0-9]){2}([A-Z]){0,1}([0-9]){3,4}([A-Z]){0,1}";

	/**
	 * Starts as the current moment, so the date field shows today until another day is picked.
	 */
	private Date mPickedDate = new Date();
	/**
	 * With DEFAULT, neither label shows a check mark, the success log records a departure and an
	 * already-passed error shows the departed message.
	 */
	private FlightDirection mDirection = FlightDirection.DEFAULT;
	
	/**
	 * Routes the task's progress, result and error callbacks back into this activity.
	 */
	private class FlightsUpdateListener extends AbstractUpdateListener<FlightItem> {
		public FlightsUpdateListener() {
			super(FutureFlightsScreen.this, null);
		}
		@Override
		public void showProgress(final boolean value) {
			// Locking the inputs while the request runs keeps a second tap on add from starting
			// another task.
			FutureFlightsScreen.this.showProgressBar(value);
		}
		@Override
		public void updateData(FlightItem returnedObj) {
			futureFlightAdded();
		}

		/**
		 * Both a real success and the local-save fallback run this, so each shows the same toast,
		 * logs the same events and leaves the screen.
		 */
		private void futureFlightAdded() {
			FutureFlightsScreen.this.showToast(R.string.flights_screen_added_2_my_flights_success);
			FlurryLogger.log(FlurryLogger.FUTURE_FLIGHT_ADDED);
			FlurryLogger.log(FlurryLogger.MY_FLIGHT_ADDED, FlurryLogger.P_DIRECTION,
					mDirection == FlightDirection.ARRIVAL ? FlurryLogger.V_ARRIVAL : FlurryLogger.V_DEPARTURE);
			FutureFlightsScreen.this.openHomeScreen();
		}

		@Override
		public void errorHandle(Integer resultCode) {
			// The base handling runs first, then a message or fallback is chosen from the code.
			super.errorHandle(resultCode);
			// 2: flight already in my flights, 3: flight already arrived/departed, otherwise store it locally
			if (resultCode == StaticData.DATA_EXIST) {
				FutureFlightsScreen.this.showAlertDialog(R.string.flights_screen_added_2_my_flights_failed);
			} else if (resultCode == StaticData.VALUE_DOESNT_EXIST) {
				// Any direction other than ARRIVAL, including DEFAULT, gets the departed message.
				FutureFlightsScreen.this.showAlertDialog(mDirection == FlightDirection.ARRIVAL ? R.string.your_flight_already_arrived
						: R.string.your_flight_already_departed);
			} else {
				// Every other result code stores the flight in the local database and is then
				// treated exactly like a success.
				DBDataManager.saveAsMyFlight(FutureFlightsScreen.this.getContentResolver(), mFutureFlight);
				futureFlightAdded();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_flights_screen);
		
		setTitle(R.string.future_flights_screen_title_bar_text);
		showBackButton();
		
		initViews();
		updateDirectionViews();
	}

	private void initViews() {
		mNumberView = Views.find(this, R.id.future_flights_screen_number);
		mNumberView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, AIRLINE_SHORT_NAMES));
		// A threshold of 1 shows suggestions as soon as one character is typed.
		mNumberView.setThreshold(1);

		mDateView = Views.find(this, R.id.future_flights_screen_date);
		mDateView.setOnClickListener(this);
		// TYPE_NULL keeps the soft keyboard from opening, so the date changes only through the
		// picker that onClick opens.
		mDateView.setInputType(InputType.TYPE_NULL);
		mDateView.setText(mDateFormat.format(mPickedDate));

		mFromView = Views.find(this, R.id.future_flights_screen_from);
		mFromView.setOnClickListener(this);
		mToView = Views.find(this, R.id.future_flights_screen_to);
		mToView.setOnClickListener(this);

		mButtonAdd = Views.find(this, R.id.future_flights_add_button);
		mButtonAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Identity checks against the stored views decide the action. A view not listed here is
		// ignored.
		if (v == mDateView) {
			showPickDateDialog();
		} else if (v == mButtonAdd) {
			addFutureFlight();
		} else if (v == mFromView) {
			mDirection = FlightDirection.DEPARTURE;
			updateDirectionViews();
		} else if (v == mToView) {
			mDirection = FlightDirection.ARRIVAL;
			updateDirectionViews();
		}
	}

	/**
	 * Both labels are redrawn on each call: the chosen one gets the tinted check icon and the
	 * highlight color, and the other is reset to no icon and the default color.
	 */
	private void updateDirectionViews() {
		final int colorActive = ContextCompat.getColor(this, R.color.default_highlight_1);
		final int colorDefault = ContextCompat.getColor(this, R.color.default_color);
		final Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_check_small);
		// SRC_IN paints the icon's shape in the highlight color while keeping its transparent
		// parts.
		drawable.setColorFilter(colorActive, PorterDuff.Mode.SRC_IN);
		
		final Drawable fromCheck = (mDirection == FlightDirection.DEPARTURE ? drawable : null);
		final Drawable toCheck = (mDirection == FlightDirection.ARRIVAL ? drawable : null);
		mFromView.setCompoundDrawablesWithIntrinsicBounds(null, null, fromCheck, null);
		mToView.setCompoundDrawablesWithIntrinsicBounds(null, null, toCheck, null);
		
		final int fromColor = (mDirection == FlightDirection.DEPARTURE ? colorActive : colorDefault);
		final int toColor = (mDirection == FlightDirection.ARRIVAL ? colorActive : colorDefault);
		mFromView.setTextColor(fromColor);
		mToView.setTextColor(toColor);
	}

	private void addFutureFlight() {
		KeyboardUtils.hideSoftKeyboard(this);
		mFutureFlight = createFutureFlight();
		// A null result means validation already showed an alert, so no task is started.
		if (mFutureFlight != null) {
			UpdateFutureFlight updateTask = new UpdateFutureFlight(mFlightsUpdateListener, mFutureFlight);
			updateTask.executeTask();
		}
	}

	/**
	 * Keeps the stored date and the field text in step. createFutureFlight reads mPickedDate,
	 * never the text.
	 */
	public void setPickedDate(Date date) {
		mPickedDate = date;
		mDateView.setText(mDateFormat.format(date));
	}

	private void showPickDateDialog() {
		// The dialog opens on the currently picked date.
		FutureFlightDatePickerDialogFragment.show(mPickedDate, getSupportFragmentManager());
	}

	private void showAlertDialog(int message) {
		PopupItem item = new PopupItem();
		item.setMessage(message);		
		// A one-button popup carrying only the message.
		item.setButtonsNumber(1);
		PopupCustomViewFragment.show(this, 0, item);
	}

	private FlightItem createFutureFlight() {
		// All spaces are removed, not only those at the ends, and trim then drops other edge
		// whitespace. For example " sk 1234 " becomes "SK1234".
		final String flightId = mNumberView.getText().toString().replaceAll(" ", "").trim().toUpperCase();
		
		Pattern p = Pattern.compile(FLIGHT_ID_PATTERN);
		Matcher m = p.matcher(flightId);
		FlightItem flight = null;
		// matches() accepts the text only if all of it fits the pattern, and the whole cleaned text
		// becomes the flight id. So "SK1234" passes, while "SK12" fails because it has no run of 3
		// digits and "SK12345" fails because of its fifth digit.
		if (!m.matches()) {
			showAlertDialog(R.string.future_screen_wrong_flight_number);
		} else {
			// Only year, month and day are copied from the local calendar into the UTC calendar,
			// so the local day the user picked is kept. For example, 00:30 on the 5th at UTC+2 is
			// the 4th in UTC, but cal still receives the 5th. dropTime then derives the stored
			// time from that calendar.
			Calendar c = Calendar.getInstance();
			Calendar cal = DatesHelper.newUtcCalendar();
			c.setTime(mPickedDate);
			cal.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			long scheduledTime = DatesHelper.dropTime(cal);
			
			flight = new FlightItem();
			flight.setFlightId(flightId);
			flight.setDirection(mDirection);
			flight.setScheduleDateTime(scheduledTime);
			// Marked as a future flight, and given a fixed name from resources in the airport
			// field.
			flight.setFutureFlight(true);
			flight.setAirportName(getString(R.string.future_flight_name));
		}
		return flight;
	}

	/**
	 * Each input is enabled exactly when progress is off, so they all unlock together once the
	 * task finishes.
	 */
	public void showProgressBar(boolean value) {
		showActionBarProgress(value);
		mNumberView.setEnabled(!value);
		mDateView.setEnabled(!value);
		mFromView.setEnabled(!value);
		mToView.setEnabled(!value);
		mButtonAdd.setEnabled(!value);
	}

	private void openHomeScreen() {
		// Navigates up to HomeScreen, which ends this screen after an add.
		NavHelper.navigateUp(FutureFlightsScreen.this, HomeScreen.class);
	}

}
