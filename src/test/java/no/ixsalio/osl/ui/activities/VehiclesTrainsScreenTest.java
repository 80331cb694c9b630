/*
 * Exercises the trains screen: station search by typed name, picking a station (which fills the
 * field and loads departures), remembering the pick for the next open, the day, direction,
 * airport-express, refresh and paging controls, and the deviation and transfer icons on a row. The
 * static helpers are also used by VehiclesBusesScreenTest. open must come first, since it sets up
 * the server and touch mode before building the screen. pick types a name and waits until
 * departures or the no-results text show, and awaitFirst waits for a given first row before
 * asserting it.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;

/**
 * The trains screen against the replacement server's timetable. Lists of tomorrow start at
 * midnight, so their first departures are known.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VehiclesTrainsScreenTest {

	@Test
	public void searchesStationsAndListsTheDeparturesOfThePickedOneWhichComesBackOnTheNextOpen() {
		VehiclesTrainsScreen screen = open(VehiclesTrainsScreen.class);
		ListView list = screen.findViewById(R.id.listView);
		EditText field = screen.findViewById(R.id.vehicle_station_search);

		field.setText("Os");
		TextView noResults = screen.findViewById(R.id.vehicle_no_results);
		// A condition that never holds turns idleUntil into a fixed 700 ms wait, and its result is
		// ignored before the checks that nothing is listed.
		Screens.idleUntil(() -> false, 700);
		assertNull("two letters search nothing", list.getAdapter());
		assertEquals(View.VISIBLE, noResults.getVisibility());

		field.setText("Osl");
		// Three letters are enough to search, and this query gives three stations.
		assertTrue(Screens.idleUntil(() -> list.getChildCount() == 3, 10000));
		assertEquals("Oslo lufthavn (Ullensaker)", station(list, 0));
		assertEquals("Oslo S (Oslo)", station(list, 2));

		// Picks the third station; position and id are both 2.
		list.performItemClick(list.getChildAt(2), 2, 2);
		// The field shows the picked name without the district that the search row adds.
		assertEquals("Oslo S", field.getText().toString());
		assertTrue(Screens.idleUntil(() -> list.getChildCount() > 1, 10000));
		// The first departure depends on the current time, so the pattern accepts either train
		// type and a travel time of 19 or 22 minutes.
		assertTrue(departure(list, 0).matches("\\d\\d:\\d\\d (Airport|Regional) train \\d\\d:\\d\\d 00:(19|22)"));

		// A new activity shows the station picked in the previous one and loads its departures, so
		// the pick is kept beyond the activity.
		VehiclesTrainsScreen again = open(VehiclesTrainsScreen.class);
		ListView againList = again.findViewById(R.id.listView);
		assertEquals("Oslo S", ((EditText) again.findViewById(R.id.vehicle_station_search)).getText().toString());
		assertTrue(Screens.idleUntil(() -> againList.getChildCount() > 1, 10000));
		Screens.settle(10000);
	}

	@Test
	public void aStationSearchAnsweredAfterThePickLeavesTheDepartures() {
		VehiclesTrainsScreen screen = open(VehiclesTrainsScreen.class);
		ListView list = screen.findViewById(R.id.listView);
		EditText field = screen.findViewById(R.id.vehicle_station_search);
		field.setText("Osl");
		assertTrue(Screens.idleUntil(() -> list.getChildCount() == 3, 10000));
		assertTrue(field.requestFocus()); // searches the text again at once
		// The pick comes right after the focus request, so the search's answer arrives after the
		// pick.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Screens.settle(10000);
		// departure returns "" for a row without a departure time, so a non-empty first row means
		// departures are still shown, not stations.
		assertTrue(Screens.idleUntil(() -> list.getChildCount() > 1 && !departure(list, 0).isEmpty(), 10000));
	}

	@Test
	public void dayDirectionExpressOnlyRefreshAndTheEndOfThePageChangeTheList() {
		VehiclesTrainsScreen screen = open(VehiclesTrainsScreen.class);
		ListView list = pick(screen, "Oslo S", 0);

		screen.findViewById(R.id.vehicle_tomorrow_button).performClick();
		// The day button switches to tomorrow, which starts at midnight, so the first rows are
		// known.
		awaitFirst(list, "05:16 Regional train 05:38 00:22");
		assertEquals("05:30 Airport train 05:49 00:19", departure(list, 1));
		assertEquals("twenty and the loading row", 21, list.getAdapter().getCount());
		list.setSelection(20);
		// Selecting the loading row at 20 fetches twenty more departures, giving 41 rows.
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 41, 10000));

		screen.findViewById(R.id.vehicle_is_airport_express).performClick();
		// With airport express only, the regional train at 05:16 drops out and the 05:30 train
		// becomes the first row.
		awaitFirst(list, "05:30 Airport train 05:49 00:19");
		assertEquals("05:40 Airport train 05:59 00:19", departure(list, 1));

		screen.findViewById(R.id.vehicle_direction_to_osl).performClick();
		// Toward the airport, tomorrow's first express departs at 00:06.
		awaitFirst(list, "00:06 Airport train 00:25 00:19");

		ListAdapter before = list.getAdapter();
		screen.findViewById(R.id.action_bar_image_button).performClick();
		// Refresh sets a new adapter rather than updating the old one, yet it lists the same first
		// departure.
		assertNotSame(before, list.getAdapter());
		awaitFirst(list, "00:06 Airport train 00:25 00:19");
		Screens.settle(10000);
	}

	@Test
	public void theDeviationIconShowsItsTextAndTheTransferIconOpensTheTransferPage() {
		VehiclesTrainsScreen screen = open(VehiclesTrainsScreen.class);
		ListView list = pick(screen, "Ski", 0);
		screen.findViewById(R.id.vehicle_tomorrow_button).performClick();
		// From Ski, tomorrow's first departure is a regional train, whose row carries both icons.
		awaitFirst(list, "05:16 Regional train 06:02 00:46");
		View first = list.getChildAt(0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.vehicle_list_item_transfer).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.vehicle_list_item_deviation).getVisibility());
		// A row without a deviation keeps its icon INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.vehicle_list_item_deviation).getVisibility());

		first.findViewById(R.id.vehicle_list_item_deviation).performClick();
		// The wait's result is ignored; the next line fetches the dialog and the assertion after
		// it reports what it shows.
		Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Signal works between Lillestrøm and Oslo S: the R12 trains run up to ten minutes late.",
				((TextView) popup.findViewById(R.id.popupMessage)).getText().toString());
		popup.findViewById(R.id.positiveBtn).performClick();

		first.findViewById(R.id.vehicle_list_item_transfer).performClick();
		Intent sent = shadowOf(screen).getNextStartedActivity();
		// The transfer time is tomorrow's date in the Oslo zone as day, month and year, followed
		// by 0516, the hour and minute of the picked departure.
		String time = LocalDate.now(ZoneId.of("Europe/Oslo")).plusDays(1).format(DateTimeFormatter.ofPattern("ddMMyyyy")) + "0516";
		String address = "https://reisapi.ruter.no/transfer/train/3020010/Ski%20%5Btog%5D/Nordre%20Follo?time=" + time;
		// Screens.start builds the activity that the recorded intent names, here the transfers
		// screen.
		TrainsTransfersScreen transfers = (TrainsTransfersScreen) Screens.start(sent);
		assertEquals("Transfers", ((TextView) transfers.findViewById(R.id.action_bar_title)).getText().toString());
		// The WebView's shadow records the last URL loaded, since no page is rendered.
		assertEquals(address, shadowOf((WebView) transfers.findViewById(R.id.web_view)).getLastLoadedUrl());
		Screens.settle(10000);
	}

	/**
	 * Opens the screen as the home screen's tile does, on a screen that a finger uses: in touch
	 * mode, where the focus that the screen clears after a pick stays cleared (out of touch mode
	 * the field takes it back and searches again).
	 */
	static <T extends Activity> T open(Class<T> type) {
		Screens.server();
		// Touch mode is set before the activity is built, so the screen starts in it.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		return Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * Types the name, picks the station at the position of the list it gives and waits for the
	 * departures (or for none).
	 */
	static ListView pick(VehiclesBaseScreen screen, String name, int position) {
		ListView list = screen.findViewById(R.id.listView);
		((EditText) screen.findViewById(R.id.vehicle_station_search)).setText(name);
		// Waits until the list has more children than position, so getChildAt(position) exists.
		assertTrue(Screens.idleUntil(() -> list.getChildCount() > position, 10000));
		list.performItemClick(list.getChildAt(position), position, position);
		View noResults = screen.findViewById(R.id.vehicle_no_results);
		// Either more than one row or the visible no-results text ends the wait, so callers check
		// which one they got.
		assertTrue(Screens.idleUntil(() -> list.getChildCount() > 1 || noResults.getVisibility() == View.VISIBLE, 10000));
		return list;
	}

	static void awaitFirst(ListView list, String expected) {
		// The wait's result is ignored so that the assertEquals after it can report the actual
		// first row when it differs.
		Screens.idleUntil(() -> list.getChildCount() > 1 && expected.equals(departure(list, 0)), 10000);
		assertEquals(expected, departure(list, 0));
	}

	static String station(ListView list, int row) {
		View view = list.getChildAt(row);
		// Joins name and district with a space, for example "Oslo S" and "(Oslo)" into "Oslo S
		// (Oslo)".
		return text(view, R.id.trains_screen_station_Name_TextView) + " " + text(view, R.id.trains_screen_station_District_TextView);
	}

	/**
	 * "departure type arrival travel time" of a row on the screen.
	 */
	static String departure(ListView list, int row) {
		View view = list.getChildAt(row);
		// A row without a departure-time view, such as a station search result, reads as "", so
		// callers can test for departures without a cast failing.
		if (view.findViewById(R.id.vehicle_list_item_dep_time) == null) return "";
		return text(view, R.id.vehicle_list_item_dep_time) + " " + text(view, R.id.vehicle_list_item_type) + " "
				+ text(view, R.id.vehicle_list_item_arrival) + " " + text(view, R.id.vehicle_list_item_travel_time);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
