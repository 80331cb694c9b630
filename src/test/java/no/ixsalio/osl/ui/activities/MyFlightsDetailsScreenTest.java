/*
 * Robolectric tests of the my-flights details screen. Each test stores flights through
 * DBDataManager, then opens the screen with one flight's internal id, which sets the shared
 * `screen` field. The view helpers then read the current ViewPager fragment's view or the toolbar
 * menu, so `open` must run before any of them. The tests check the page texts, the menu items, the
 * dialogs, the started intents, the stored rows and the server's subscriptions, and wait for
 * background work with `Screens.idleUntil`.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.map.ui.activity.MapActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFlightsDetailsScreenTest {

	/**
	 * Assigned only by `open`; `page`, `text`, `shown`, `hasMenuItem`, `showPage` and `saved` all
	 * read it.
	 */
	private MyFlightsDetailsScreen screen;

	@Before
	public void startServer() {
		// Called before every test so the later `Screens.server().url()` and `subscriptions()`
		// calls refer to the same test server.
		Screens.server();
	}

	/** Saving and removing flights starts the notification sync, whose state outlives the test. */
	@After
	public void settle() {
		Screens.settle(30000);
	}

	/** A saved flight as the add screen stores it: id, direction and time (and here a gate). */
	private static FlightItem save(String id, String direction, long time, String gate) {
		FlightItem flight = new FlightItem();
		flight.setFlightId(id);
		flight.setDirectionCode(direction);
		flight.setScheduleDateTime(time);
		flight.setStatus("");
		flight.setGate(gate);
		// The flight is written through the application's content resolver, which the screen also
		// reads. `open` later passes this returned object's `getInternalId()`.
		DBDataManager.saveAsMyFlight(RuntimeEnvironment.getApplication().getContentResolver(), flight);
		return flight;
	}

	/** Oslo time on the day that many days from today. */
	private static long oslo(int days, int hour, int minute) {
		ZoneId oslo = ZoneId.of("Europe/Oslo");
		// Example: `oslo(1, 6, 0)` is tomorrow at 06:00 local Oslo time, turned into epoch
		// milliseconds with Oslo's offset for that day, so the screen's "06:00" matches whatever
		// zone the test machine uses.
		return LocalDate.now(oslo).plusDays(days).atTime(hour, minute).atZone(oslo).toInstant().toEpochMilli();
	}

	/** Opens the screen as the home screen's my-flight card does, and waits for its load. */
	private void open(FlightItem flight) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFlightsDetailsScreen.class);
		// The screen receives the flight's internal id under this extra key.
		intent.putExtra("extra_my_flight_id", flight.getInternalId());
		screen = (MyFlightsDetailsScreen) Screens.start(intent);
		// Stops waiting when the screen finishes (no flight left to show) or when a page exists
		// and the toolbar progress view is gone. The assert fails if neither happens within the
		// limit.
		assertTrue(Screens.idleUntil(() -> screen.isFinishing() || (page() != null
				&& screen.findViewById(R.id.toolbar_progress).getVisibility() == View.GONE), 20000));
	}

	private View page() {
		// Returns null before the pager has a fragment, so `idleUntil` can poll it without
		// throwing.
		return screen.getCurrentFragment() == null ? null : screen.getCurrentFragment().getView();
	}

	private String text(int id) {
		return ((TextView) page().findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return page().findViewById(id).getVisibility() == View.VISIBLE;
	}

	private boolean hasMenuItem(int id) {
		// Runs pending main-looper work so a menu rebuilt for the current page is in place before
		// it is read. Menu item ids here are string resource ids.
		shadowOf(Looper.getMainLooper()).idle();
		return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id) != null;
	}

	private void showPage(int position) {
		((ViewPager) screen.findViewById(R.id.my_flights_pager)).setCurrentItem(position);
		// The wait's result is not asserted; if no page appears, the next `text` or `shown` call
		// fails instead.
		Screens.idleUntil(() -> page() != null, 2000);
	}

	private static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<FlightItem> saved() {
		List<FlightItem> flights = new ArrayList<>();
		// Fills the list in place from the content provider.
		DBDataManager.getSavedFlights(screen.getContentResolver(), flights, 0);
		return flights;
	}

	@Test
	public void onePagePerSavedFlightWithTheServersDetails() {
		// An arrival at 05:50 and a departure at 06:00 tomorrow. The screen opens on the
		// departure, which is the second page; the first page holds the arrival.
		save("SK4000", "A", oslo(1, 5, 50), "");
		FlightItem departure = save("SK4003", "D", oslo(1, 6, 0), "");
		open(departure);

		assertEquals("My flights (2)", screen.getTitle().toString());
		assertEquals("Bergen", text(R.id.my_flight_title));
		assertEquals("OSL - BGO", text(R.id.my_flight_subtitle));
		assertEquals("06:00", text(R.id.my_flight_time));
		assertEquals("SAS SK4003", text(R.id.my_flight_company_and_number));
		assertEquals("Check-in A", text(R.id.my_flight_check_in));
		assertFalse("no gate yet a day ahead", shown(R.id.my_flight_gate_or_belt_number));
		// Waiting time, image and weather arrive after the first load, hence a separate, longer
		// wait.
		assertTrue(Screens.idleUntil(() -> text(R.id.my_flight_waiting_time).length() > 0
				&& ((ImageView) page().findViewById(R.id.my_flight_image)).getDrawable() != null
				&& shown(R.id.my_flight_weather_layout), 15000));
		assertTrue(hasMenuItem(R.string.my_flight_share));
		assertFalse(hasMenuItem(R.string.my_flight_show_gate));
		// The server's airport name is written back to every stored flight, not just the shown
		// one.
		for (FlightItem stored : saved()) assertEquals("Bergen", stored.getAirportName());

		// The arrival page shows a belt instead of a gate and no waiting time. Its show-gate item
		// opens the map with the ARRIVAL direction.
		showPage(0);
		assertEquals("BGO - OSL", text(R.id.my_flight_subtitle));
		assertEquals("Belt 1", text(R.id.my_flight_gate_or_belt_number));
		assertFalse(shown(R.id.my_flight_waiting_time_layout));
		shadowOf(screen).clickMenuItem(R.string.my_flight_show_gate);
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("ARRIVAL", map.getStringExtra("extra_direction"));
	}

	@Test
	public void theGateShowsFromTwoHoursBeforeAndTheMapOpensOnIt() {
		// One departure leaves in 3 hours and one in 30 minutes, both from gate D12. Only the
		// 30-minute one is within two hours, so only its page shows the gate and the show-gate
		// menu item.
		save("XQ1212", "D", System.currentTimeMillis() + 3 * 3600 * 1000L, "D12");
		open(save("XQ1211", "D", System.currentTimeMillis() + 30 * 60 * 1000L, "D12"));

		assertEquals("Gate D12", text(R.id.my_flight_gate_or_belt_number));
		assertTrue(hasMenuItem(R.string.my_flight_show_gate));
		shadowOf(screen).clickMenuItem(R.string.my_flight_show_gate);
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("D12", map.getStringExtra("extra_poi_gate"));

		showPage(1);
		assertEquals("XQ1212", text(R.id.my_flight_company_and_number).trim());
		assertFalse(shown(R.id.my_flight_gate_or_belt_number));
		assertFalse(hasMenuItem(R.string.my_flight_show_gate));
	}

	@Test
	public void theStoredCopyShowsWhenTheServerFailsAndTheScreenClosesWhenNoFlightIsLeft() throws Exception {
		FlightItem flight = save("SK4003", "D", oslo(1, 6, 0), "");
		// The stored copy is given its own airport name so the test can tell it apart from the
		// server's "Bergen".
		flight.setAirportName("Bergen lufthavn");
		DBDataManager.saveAsMyFlight(RuntimeEnvironment.getApplication().getContentResolver(), flight);
		int closed;
		// The socket is opened on a free port and closed at once, so nothing listens there and
		// every request to that address fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("osl.server", "http://127.0.0.1:" + closed);
		try {
			open(flight);
		} finally {
			// Restored in `finally` so later steps and tests talk to the working test server even
			// if `open` throws.
			System.setProperty("osl.server", Screens.server().url());
		}
		assertFalse(screen.isFinishing());
		assertEquals("Bergen lufthavn", text(R.id.my_flight_title));

		// the server has no such flight, and its day is over
		FlightItem gone = save("XQ1234", "D", oslo(-1, 12, 0), "");
		// With the first flight removed, opening the expired unknown one leaves no flight: the
		// screen finishes and the store ends up empty, so that flight is removed as well.
		DBDataManager.removeFlight(screen.getContentResolver(), flight);
		open(gone);
		assertTrue(screen.isFinishing());
		assertTrue(saved().isEmpty());
	}

	@Test
	public void referenceNumberIsKeptPerFlightAndShared() {
		FlightItem other = save("SK4000", "A", oslo(1, 5, 50), "");
		FlightItem flight = save("SK4003", "D", oslo(1, 6, 0), "");
		open(flight);
		assertFalse(shown(R.id.my_flight_reference_number_layout));

		// The reference is typed with surrounding spaces. The screen stores it trimmed and only
		// under this flight, as the null for `other` shows.
		shadowOf(screen).clickMenuItem(R.string.my_flight_add_reference);
		((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.reference_number)).setText(" ABC123 ");
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shown(R.id.my_flight_reference_number_layout));
		assertEquals("ABC123", text(R.id.my_flight_reference_number));
		assertEquals("ABC123", AppPreferences.getMyFlightReferenceNumber(flight));
		assertNull(AppPreferences.getMyFlightReferenceNumber(other));

		shadowOf(screen).clickMenuItem(R.string.my_flight_share);
		// Sharing starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent with the text.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text opens with the route line and ends with the reference number after a
		// colon.
		assertTrue(shared, shared.startsWith("OSL - Bergen (BGO)\n"));
		assertTrue(shared, shared.contains("SK4003") && shared.endsWith(": ABC123"));
	}

	@Test
	public void deleteAsksFirstThenRemovesAndUnsubscribesAndTheLastClosesTheScreen() {
		save("XQ4712", "A", oslo(2, 5, 50), "");
		FlightItem flight = save("XQ4711", "D", oslo(2, 6, 0), "");
		AppPreferences.setMyFlightReferenceNumber(flight, "ABC123");
		// Waits for the server subscription first, so the later check that it disappears proves
		// the delete removed it.
		assertTrue(Screens.idleUntil(() -> subscribed("XQ4711"), 20000));
		open(flight);

		shadowOf(screen).clickMenuItem(R.string.my_flight_delete);
		// Cancelling the confirmation keeps both flights.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, saved().size());

		shadowOf(screen).clickMenuItem(R.string.my_flight_delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, saved().size());
		assertEquals("XQ4712", saved().get(0).getFlightId());
		assertEquals("My flights (1)", screen.getTitle().toString());
		// Deleting a flight also clears its stored reference number.
		assertNull(AppPreferences.getMyFlightReferenceNumber(flight));
		assertTrue(Screens.idleUntil(() -> !subscribed("XQ4711"), 20000));

		// Deleting the last remaining flight closes the screen.
		shadowOf(screen).clickMenuItem(R.string.my_flight_delete);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(saved().isEmpty());
		assertTrue(screen.isFinishing());
	}

	private static boolean subscribed(String flightId) {
		// A flight counts as subscribed when any subscription key contains "/flightId/".
		for (String key : Screens.server().subscriptions().keySet()) if (key.contains("/" + flightId + "/")) return true;
		return false;
	}
}
