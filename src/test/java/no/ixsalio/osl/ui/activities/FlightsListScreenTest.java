/*
 * Drives FlightsListScreen against the server from Screens.server(). It checks the day and
 * direction shown, the scroll to the flight now due, the date popup, search filtering, menu
 * refresh, status texts, the no-network toast and the alerts shown when a flight is tapped. Each
 * test opens the screen through open(), which waits until the list is visible and filled and its
 * progress view is gone. Only then are rows() and adapter() read. Before each test the stored
 * direction is reset to departures, because the screen keeps the last choice across openings.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.entity.FlightStatus;
import no.ixsalio.osl.backend.statics.DataHolder;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.ui.adapters.FlightsAdapter;

@RunWith(RobolectricTestRunner.class)
public class FlightsListScreenTest {

	/**
	 * Set by open() and replaced whenever a test reopens the screen, so list always belongs to the
	 * latest screen.
	 */
	private FlightsListScreen screen;
	private ListView list;

	@Before
	public void startServer() {
		Screens.server();
		AppPreferences.setFlightsListDirection(FlightDirection.DEPARTURE);
	}

	/** Saving and removing flights starts the notification sync, whose state outlives the test. */
	@After
	public void settle() {
		Screens.settle(30000);
	}

	private void open() {
		screen = (FlightsListScreen) Screens.start(new Intent(RuntimeEnvironment.getApplication(), FlightsListScreen.class));
		list = screen.findViewById(R.id.listView);
		waitForList();
	}

	private void waitForList() {
		// All three conditions must hold at once, so rows read afterwards come from a finished
		// load; the 20 second limit makes the assertion fail rather than hang.
		assertTrue("the list loads", Screens.idleUntil(() -> list.getVisibility() == View.VISIBLE && adapter().getCount() > 0
				&& screen.findViewById(R.id.listViewProgress).getVisibility() == View.GONE, 20000));
	}

	private FlightsAdapter adapter() {
		return (FlightsAdapter) list.getAdapter();
	}

	private List<FlightItem> rows() {
		return adapter().getItemsList();
	}

	/** Picks the day at this index of the date popup: 0 yesterday, 1 today, ... 7 six days ahead. */
	private void pickDay(int index) {
		screen.findViewById(R.id.flights_screen_date).performClick();
		// The date control opens a popup window whose content view is the ListView of days; the
		// application's latest popup is taken to be that one.
		ListView days = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(8, days.getAdapter().getCount());
		// A null view is passed, with the index as both position and id, because the screen reacts
		// to the position alone.
		days.performItemClick(null, index, index);
		waitForList();
	}

	/** The rows are flights of that direction on the Oslo day that many days from today, in time order. */
	private static void assertDayAndDirection(List<FlightItem> rows, int days, FlightDirection direction) {
		// An empty list would pass the loop without checking anything, so it is rejected first.
		assertFalse(rows.isEmpty());
		ZoneId oslo = ZoneId.of("Europe/Oslo");
		// Starting at 0 lets the first row pass, and each later row must be no earlier than the
		// one before. For example, rows at 10:00, 10:00 and 10:05 pass, but 10:05 followed by
		// 10:00 fails.
		long previous = 0;
		for (FlightItem row : rows) {
			// The flight id is passed as the assertion message, so a failure names the row at
			// fault.
			assertEquals(row.getFlightId(), LocalDate.now(oslo).plusDays(days),
					Instant.ofEpochMilli(row.getScheduleDateTime()).atZone(oslo).toLocalDate());
			assertEquals(row.getFlightId(), direction, row.getDirection());
			assertTrue(row.getScheduleDateTime() >= previous);
			previous = row.getScheduleDateTime();
		}
	}

	private String shownMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("a popup shows", dialog);
		return ((TextView) dialog.findViewById(R.id.popupMessage)).getText().toString();
	}

	@Test
	public void todaysFlightsOfTheChosenDirectionScrolledToTheFlightNowDueAndTheChoiceIsKept() {
		open();
		long now = System.currentTimeMillis();
		List<FlightItem> rows = rows();
		assertDayAndDirection(rows, 0, FlightDirection.DEPARTURE);
		int due = 0;
		// due ends as the index of the last row scheduled at or before now, or 0 if every row is
		// later. For example, with rows at 08:00, 09:00 and 10:00 and the time now 09:30, due is
		// 1.
		for (int i = 0; i < rows.size(); i++) if (rows.get(i).getScheduleDateTime() <= now) due = i;
		assertEquals(due, list.getSelectedItemPosition());
		// The header column reads the gate text for departures and the belt text for arrivals, as
		// the check after the switch confirms.
		assertEquals(screen.getString(R.string.flights_screen_header_gate),
				((TextView) screen.findViewById(R.id.flights_screen_header_Belt_TextView)).getText().toString());

		screen.findViewById(R.id.flights_screen_direction).performClick();
		waitForList();
		assertDayAndDirection(rows(), 0, FlightDirection.ARRIVAL);
		assertEquals(screen.getString(R.string.flights_screen_header_belt),
				((TextView) screen.findViewById(R.id.flights_screen_header_Belt_TextView)).getText().toString());

		// Reopening without resetting the preference still shows arrivals, which proves the
		// direction choice was stored.
		open();
		assertDayAndDirection(rows(), 0, FlightDirection.ARRIVAL);
	}

	@Test
	public void theDatePopupLoadsYesterdayToSixDaysAhead() {
		open();
		// Index 7 is six days ahead and index 0 is yesterday, so the day offset given to
		// assertDayAndDirection is the index minus one.
		pickDay(7);
		assertDayAndDirection(rows(), 6, FlightDirection.DEPARTURE);
		pickDay(0);
		assertDayAndDirection(rows(), -1, FlightDirection.DEPARTURE);
		assertTrue(((TextView) screen.findViewById(R.id.flights_screen_date)).getText().toString()
				.startsWith(screen.getString(R.string.yesterday)));
	}

	@Test
	public void searchFiltersTheListAndClosingItBringsBackAll() {
		open();
		int all = adapter().getCount();
		// The search item is looked up by a string resource id, which the screen uses as its menu
		// item id.
		MenuItem item = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.string.button_search);
		MenuItemCompat.expandActionView(item);
		SearchView search = (SearchView) MenuItemCompat.getActionView(item);

		// With submit false, the query only changes the text. The counts are read straight after,
		// so this test expects filtering to apply during the call.
		search.setQuery("norwegian", false);
		assertTrue(adapter().getCount() > 0 && adapter().getCount() < all);
		for (FlightItem row : rows()) assertEquals("DY", row.getAirlineCode());

		// Two words must both match, in any order and in any case: "bergen sk" keeps only rows
		// whose airline code and airport name read "SK Bergen".
		search.setQuery("bergen sk", false);
		assertTrue(adapter().getCount() > 0);
		for (FlightItem row : rows()) assertEquals("SK Bergen", row.getAirlineCode() + " " + row.getAirportName());

		MenuItemCompat.collapseActionView(item);
		// Collapsing the search and clearing the query must restore the full count taken before
		// searching.
		search.setQuery("", false);
		assertEquals(all, adapter().getCount());
	}

	@Test
	public void theKeyboardHidingBeforeTheMenuIsMadeLeavesTheSearchAlone() {
		// The activity is only created, not resumed, so its toolbar menu does not exist yet when
		// the layout callbacks below fire; the test passes if nothing throws.
		screen = Robolectric.buildActivity(FlightsListScreen.class).create().get();
		View content = screen.findViewById(R.id.content_layout);
		// the keyboard shows (the root reaches far below the window's visible part) and hides
		content.getRootView().layout(0, 0, 100, 10_000);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		// A height of 0 then makes the keyboard seem hidden, which the screen has to handle while
		// its search view is still absent.
		content.getRootView().layout(0, 0, 100, 0);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
	}

	@Test
	public void refreshFromTheMenuLoadsTheListAgain() {
		open();
		FlightItem first = adapter().getItem(0);
		assertFalse(first.isMyFlight());
		// Saving changes only the database; the item already shown keeps reporting itself unsaved
		// until the list is reloaded.
		DBDataManager.saveAsMyFlight(screen.getContentResolver(), first);

		shadowOf(screen).clickMenuItem(R.string.button_refresh);
		// The reload is detected by a different object at position 0, because a fresh load builds
		// new items. Only after that does waitForList confirm that the load has finished.
		assertTrue(Screens.idleUntil(() -> adapter().getCount() > 0 && adapter().getItem(0) != first, 20000));
		waitForList();
		assertTrue(adapter().getItem(0).isMyFlight());
	}

	@Test
	public void missingStatusTextsLoadBeforeTheList() {
		// An empty status map leaves the screen without status texts, so it has to fetch them
		// before building rows, or cancelled rows would lack their line.
		DataHolder.getInstance().setFlightsStatusesItems(new HashMap<>());
		open();
		boolean cancelled = false;
		for (FlightItem row : rows()) {
			if (row.getStatus() == FlightStatus.CANCELLED) {
				cancelled = true;
				assertEquals("Cancelled", row.getStatusLine());
			}
		}
		// Fails if the day has no cancelled flight, since the loop would then have checked
		// nothing.
		assertTrue(cancelled);
	}

	@Test
	public void noNetworkShowsItsToast() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the screen reads as having no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		open();
		assertEquals(screen.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAFlightAndAddSavesItAsMyFlightAndClosesTheList() {
		open();
		pickDay(2);
		int pos = 0;
		while (adapter().getItem(pos).getStatus() != FlightStatus.OTHER) pos++;
		FlightItem flight = adapter().getItem(pos);
		list.performItemClick(null, pos, pos);
		// The dialog appears after the click has been handled, so the main looper is run until one
		// exists. The result is not asserted here; the next lines fail if no dialog came.
		Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(flight.getFlightId(), ((TextView) dialog.findViewById(R.id.add_flight_item_flight_Number_TextView)).getText().toString());

		dialog.findViewById(R.id.positiveBtn).performClick();
		assertTrue(DBDataManager.isInMyFlights(screen.getContentResolver(), flight));
		// Confirming the dialog both saves the flight and finishes the list screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void savedDepartedArrivedAndCancelledFlightsGetTheirAlert() {
		open();
		// Yesterday's first departure has already left, so tapping it shows the departed alert.
		// Pressing OK on that alert keeps the screen open.
		pickDay(0);
		list.performItemClick(null, 0, 0);
		Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
		assertEquals(screen.getString(R.string.flight_dialog_departed), shownMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
		assertFalse(screen.isFinishing());

		int cancelled = 0;
		while (adapter().getItem(cancelled).getStatus() != FlightStatus.CANCELLED) cancelled++;
		list.performItemClick(null, cancelled, cancelled);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.flight_dialog_cancelled), shownMessage());

		// Switching to yesterday's arrivals, whose first row has already landed.
		screen.findViewById(R.id.flights_screen_direction).performClick();
		waitForList();
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.flight_dialog_arrived), shownMessage());

		// Row 1 has arrived too, but once it is saved the already-added alert wins over the
		// arrived one.
		DBDataManager.saveAsMyFlight(screen.getContentResolver(), adapter().getItem(1));
		list.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.flights_screen_added_2_my_flights_failed), shownMessage());
		assertFalse(screen.isFinishing());
	}
}
