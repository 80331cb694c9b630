/*
 * Tests for the parking screen, opened from the home screen's fourth dashboard tile. They cover
 * the price map's buttons and popups, the price calculator fed by date and time pickers, a date
 * dialog that survives recreation, and the position tab's saved area and note. `pick` touches a
 * date field and answers its date dialog, then any time dialog, returning the latest toast text.
 * `open` and `settle` are package-visible because ParkingLocationScreenTest reuses them.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.ui.widgets.HomeScreenDashboard;
import no.ixsalio.osl.ui.widgets.ParkingMapView;

@RunWith(RobolectricTestRunner.class)
public class ParkingScreenTest {

	/**
	 * Formats expected field text in Oslo time, the same zone `oslo` builds its calendars in.
	 */
	private static final SimpleDateFormat SHOWN = new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.US);
	static {
		SHOWN.setTimeZone(TimeZone.getTimeZone("Europe/Oslo"));
	}

	/** Opens the parking screen from the home screen's parking tile (the fourth) and lets it load. */
	static ParkingScreen open() {
		Screens.server();
		// `setup()` runs the home screen through create, start and resume before its tile is
		// clicked.
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		HomeScreenDashboard dashboard = home.findViewById(R.id.home_screen_dashboard);
		((ViewGroup) dashboard.getChildAt(0)).getChildAt(3).performClick();
		ParkingScreen screen = (ParkingScreen) Screens.next(home);
		settle();
		return screen;
	}

	static void settle() {
		assertTrue(Screens.settle(20000));
	}

	/** An Oslo time, days from today. */
	private static Calendar oslo(int days, int hour, int minute) {
		// Example: `oslo(2, 8, 0)` is the day after tomorrow at 08:00:00.000 Oslo time. Seconds
		// and milliseconds are zeroed so formatted text compares exactly.
		Calendar time = Calendar.getInstance(TimeZone.getTimeZone("Europe/Oslo"));
		time.add(Calendar.DATE, days);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time;
	}

	/**
	 * Touches the date field and answers its date dialog, then the time dialog if one follows;
	 * returns the text of the toast shown, or null.
	 */
	private static String pick(ParkingScreen screen, int field, Calendar time) {
		// Cleared first so a toast from an earlier step is not returned; with no new toast,
		// `answer` returns null.
		ShadowToast.reset();
		touch(screen, field);
		return answer(time);
	}

	private static void touch(ParkingScreen screen, int field) {
		// The fields react to a touch-down rather than a click; idling lets the dialog show before
		// it is read.
		screen.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the date dialog shown, then the time dialog if one follows. */
	private static String answer(Calendar time) {
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, the same as `updateDate` expects, so it is passed
		// unchanged.
		date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog next = ShadowDialog.getLatestDialog();
		// A time dialog only follows an accepted date, so a date refused outright returns its
		// toast without one.
		if (next instanceof TimePickerDialog && next.isShowing()) {
			((TimePickerDialog) next).updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
			((TimePickerDialog) next).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String row(TableRow row) {
		// Builds "zone|type|access|price" from one result row.
		return text(row, R.id.zone) + "|" + text(row, R.id.type) + "|" + text(row, R.id.access) + "|" + text(row, R.id.yourPrice);
	}

	@Test
	public void priceMapHasAButtonPerCarParkShowingItsPrices() {
		ParkingScreen screen = open();
		ParkingMapView map = screen.findViewById(R.id.mapImage);
		ViewGroup layer = (ViewGroup) map.getParent();
		int[] xs = screen.getResources().getIntArray(R.array.parking_items_x);
		int[] ys = screen.getResources().getIntArray(R.array.parking_items_y);
		// P0..P7, P10 and short-term parking, at positions 0..9 of the arrays
		int[] ids = {110010, 110011, 110012, 110013, 110014, 110015, 110016, 110017, 110020, 110009};
		// Allows 1% of the resized width plus one pixel for integer rounding; a width of 1080
		// gives 11.
		int tolerance = map.getResizedWidth() / 100 + 1;
		for (int i = 0; i < ids.length; i++) {
			View button = screen.findViewById(ids[i]);
			// Each button's centre must sit at the array's point scaled from the original map size
			// to the resized one.
			assertEquals(xs[i] * map.getResizedWidth() / map.getOrigWidth(), button.getLeft() + button.getWidth() / 2, tolerance);
			assertEquals(ys[i] * map.getResizedHeight() / map.getOrigHeight(), button.getTop() + button.getHeight() / 2, tolerance);
		}

		// Each button's popup is the layer's next child. P1's popup is open at first, and clicking
		// P2 opens P2's and closes P1's.
		View p1Popup = layer.getChildAt(layer.indexOfChild(screen.findViewById(110011)) + 1);
		assertEquals(View.VISIBLE, p1Popup.getVisibility());
		View p2Button = screen.findViewById(110012);
		p2Button.performClick();
		View p2Popup = layer.getChildAt(layer.indexOfChild(p2Button) + 1);
		assertEquals(View.VISIBLE, p2Popup.getVisibility());
		assertEquals(View.GONE, p1Popup.getVisibility());
		assertEquals("P2", text(p2Popup, R.id.parking_screen_p1_HeaderP));
		assertEquals("30,- 195,- 890,- 1590,- 2190,-", text(p2Popup, R.id.parking_screen_perHour_Txt) + " "
				+ text(p2Popup, R.id.parking_screen_perDay_Txt) + " " + text(p2Popup, R.id.parking_screen_perWeek_Txt) + " "
				+ text(p2Popup, R.id.parking_screen_per2Weeks_Txt) + " " + text(p2Popup, R.id.parking_screen_per3Weeks_Txt));
	}

	@Test
	public void calculatorPricesEachCarParkForThePickedPeriod() {
		ParkingScreen screen = open();
		EditText from = screen.findViewById(R.id.fromTimeEdt);
		EditText to = screen.findViewById(R.id.toTimeEdt);

		// Today at 23:00 is refused with the future-date toast, and the From field stays empty.
		assertEquals(screen.getString(R.string.need_set_a_future_date), pick(screen, R.id.fromTimeEdt, oslo(0, 23, 0)));
		assertEquals("", from.getText().toString());
		Calendar start = oslo(2, 8, 0);
		assertEquals(null, pick(screen, R.id.fromTimeEdt, start));
		assertEquals(SHOWN.format(start.getTime()), from.getText().toString());

		// Tomorrow at 20:30 is before the chosen From, so To is refused.
		assertEquals(screen.getString(R.string.to_date_should_be_greater), pick(screen, R.id.toTimeEdt, oslo(1, 20, 30)));
		Calendar end = oslo(2, 20, 30);
		assertEquals(null, pick(screen, R.id.toTimeEdt, end));
		assertEquals(SHOWN.format(end.getTime()), to.getText().toString());

		screen.findViewById(R.id.generatePricesBtn).performClick();
		settle();
		// 13 hours started: the hour rate, at most the day rate
		TableLayout table = screen.findViewById(R.id.parking_calcs_table);
		// Ten rows are a header plus the nine car parks; short-term parking has no row.
		assertEquals(10, table.getChildCount());
		StringBuilder zones = new StringBuilder();
		// Starts at 1 to skip the header row.
		for (int i = 1; i < table.getChildCount(); i++) zones.append(text(table.getChildAt(i), R.id.zone)).append(' ');
		assertEquals("P0 P1 P2 P3 P4 P5 P6 P7 P10 ", zones.toString());
		assertEquals("P1|Outdoor|500 m walk|320,-", row((TableRow) table.getChildAt(2)));
		assertEquals("P7|Outdoor|Shuttle bus|130,-", row((TableRow) table.getChildAt(8)));
		assertEquals("P10|Multi-storey|50 m walk|380,-", row((TableRow) table.getChildAt(9)));

		screen.findViewById(R.id.online_booking_button).performClick();
		Intent booking = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, booking.getAction());
		assertEquals("http://parkering.osl.no/?utm_source=avinor.no&utm_medium=OSL&utm_campaign=venstremeny", booking.getDataString());
	}

	@Test
	public void pickedDatesFollowTheirRulesAndAnEmptyPeriodHasNoPrices() {
		ParkingScreen screen = open();
		EditText from = screen.findViewById(R.id.fromTimeEdt);
		EditText to = screen.findViewById(R.id.toTimeEdt);

		// From: the start of tomorrow is the earliest
		Calendar start = oslo(1, 0, 0);
		assertEquals(null, pick(screen, R.id.fromTimeEdt, start));
		assertEquals(SHOWN.format(start.getTime()), from.getText().toString());

		String refused = screen.getString(R.string.to_date_should_be_greater);
		// To is set to day 2, then From moves to day 3 at 12:00. The From picker accepts this even
		// though To is now earlier.
		assertEquals(null, pick(screen, R.id.toTimeEdt, oslo(2, 0, 0)));
		Calendar later = oslo(3, 12, 0);
		assertEquals(null, pick(screen, R.id.fromTimeEdt, later));
		// To before From (From moved on after To was set) is refused by the calculator
		screen.findViewById(R.id.generatePricesBtn).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());

		// To: a time before From on From's day passes the date and is refused with the time
		assertEquals(refused, pick(screen, R.id.toTimeEdt, oslo(3, 11, 59)));
		// The refused To leaves the field holding its previous value.
		assertEquals(SHOWN.format(oslo(2, 0, 0).getTime()), to.getText().toString());

		// To equal to From is taken; the calculator then finds no car park with a price
		assertEquals(null, pick(screen, R.id.toTimeEdt, later));
		assertEquals(SHOWN.format(later.getTime()), to.getText().toString());
		screen.findViewById(R.id.generatePricesBtn).performClick();
		settle();
		TableLayout table = screen.findViewById(R.id.parking_calcs_table);
		// Only the header row is left, and the empty view shows.
		assertEquals(1, table.getChildCount());
		assertEquals(View.VISIBLE, screen.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void dateDialogOpenWhileTheScreenIsRecreatedStillSetsTheDate() {
		Screens.server();
		// Built directly rather than from the home screen. The date dialog is opened before
		// `recreate()`, so `answer` acts on the dialog shown after recreation.
		ActivityController<ParkingScreen> controller = Robolectric.buildActivity(ParkingScreen.class).setup();
		settle();
		touch(controller.get(), R.id.fromTimeEdt);
		controller.recreate();
		settle();
		Calendar start = oslo(2, 8, 0);
		assertEquals(null, answer(start));
		// Read through `controller.get()`, which returns the recreated activity, not the one first
		// touched.
		assertEquals(SHOWN.format(start.getTime()), text(controller.get().findViewById(android.R.id.content), R.id.fromTimeEdt));
	}

	@Test
	public void positionTabSavesTheAreaAndNoteAndShowsThemAgain() {
		ParkingScreen screen = open();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.viewpager_indicator)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		Spinner area = screen.findViewById(R.id.areaSpinner);
		// Area index 3 and a note with surrounding spaces. The note is stored trimmed, and the
		// saved line's timestamp is coloured by one span.
		area.setSelection(3);
		((EditText) screen.findViewById(R.id.areaEdt)).setText(" Row C, by the lift ");
		screen.findViewById(R.id.savePositionBtn).performClick();
		settle();

		TextView saved = screen.findViewById(R.id.lastPositionSavedTxt);
		CharSequence text = saved.getText();
		assertTrue(text.toString(), text.toString().matches("Position saved \\d\\d\\.\\d\\d\\.\\d{4}, \\d\\d:\\d\\d"));
		ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals("Position saved ".length(), ((Spanned) text).getSpanStart(spans[0]));
		assertEquals(text.length(), ((Spanned) text).getSpanEnd(spans[0]));
		assertEquals(screen.getResources().getColor(R.color.default_highlight_1), spans[0].getForegroundColor());

		// `open()` builds a fresh home and parking screen, which must restore the area, the note
		// and the saved line.
		ParkingScreen again = open();
		assertEquals(3, ((Spinner) again.findViewById(R.id.areaSpinner)).getSelectedItemPosition());
		assertEquals("Row C, by the lift", ((EditText) again.findViewById(R.id.areaEdt)).getText().toString());
		assertEquals(text.toString(), ((TextView) again.findViewById(R.id.lastPositionSavedTxt)).getText().toString());
	}
}
