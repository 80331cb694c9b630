/*
 * Tests FutureFlightsScreen, where a flight number and a date are entered to save a flight. A
 * number the server knows is saved with the server's data, and an unknown number is saved as a
 * future flight. Already-saved, already-gone, past-date and malformed inputs instead get an alert
 * or a toast. Each test starts a fresh screen after Screens.server(). pickDate sets the date
 * through the picker dialog, and add types a number, presses add and waits for either an alert or
 * the screen to finish.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.db.DBDataManager;

@RunWith(RobolectricTestRunner.class)
public class FutureFlightsScreenTest {

	private FutureFlightsScreen screen;

	@Before
	public void openScreen() {
		Screens.server();
		screen = (FutureFlightsScreen) Screens.start(new Intent(RuntimeEnvironment.getApplication(), FutureFlightsScreen.class));
	}

	/** Saving and removing flights starts the notification sync, whose state outlives the test. */
	@After
	public void settle() {
		Screens.settle(30000);
	}

	/** Picks today plus the given days in the date picker and presses its OK button. */
	private void pickDate(int days) {
		screen.findViewById(R.id.future_flights_screen_date).performClick();
		Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 2000);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The target day is computed in the device's default zone, e.g. 1 gives tomorrow.
		// Calendar.MONTH is zero-based, which matches what updateDate expects.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, days);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the screen handle the chosen date before the test reads the
		// label or adds a flight.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void add(String number) {
		// Clearing the recorded dialogs makes the wait below see only a dialog raised by this
		// click, not one left from an earlier add.
		ShadowDialog.reset();
		((TextView) screen.findViewById(R.id.future_flights_screen_number)).setText(number);
		screen.findViewById(R.id.future_flights_add_button).performClick();
		// A successful add finishes the screen without a dialog, so either outcome ends the wait;
		// the 15 second limit covers the server lookup.
		Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null || screen.isFinishing(), 15000);
	}

	private String alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("an alert shows", dialog);
		return ((TextView) dialog.findViewById(R.id.popupMessage)).getText().toString();
	}

	private List<FlightItem> saved() {
		List<FlightItem> flights = new ArrayList<>();
		// Fills the list in place from the database, so each call reads the current saved flights.
		DBDataManager.getSavedFlights(screen.getContentResolver(), flights, 0);
		return flights;
	}

	private void assertWentHomeWithSuccess() {
		assertEquals(screen.getString(R.string.flights_screen_added_2_my_flights_success), ShadowToast.getTextOfLatestToast());
		// A successful add starts HomeScreen and finishes this screen.
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theListsMenuOpensItAndAKnownFlightIsSavedFromTheServersAnswer() {
		FlightsListScreen list = (FlightsListScreen) Screens.start(new Intent(RuntimeEnvironment.getApplication(), FlightsListScreen.class));
		shadowOf(list).clickMenuItem(R.string.button_add_your_flight);
		// Entering through the flight list's menu checks that route as well as the save.
		screen = (FutureFlightsScreen) Screens.next(list);

		pickDate(1);
		// The lowercase input with a space is accepted, and the flight is stored as DY602 with the
		// server's airport and time, not flagged as a future flight.
		add("dy 602");
		assertWentHomeWithSuccess();
		List<FlightItem> saved = saved();
		assertEquals(1, saved.size());
		FlightItem flight = saved.get(0);
		assertEquals("DY602", flight.getFlightId());
		assertEquals("TRD", flight.getAirportCode());
		assertEquals("06:20", flight.getScheduleTime());
		assertFalse(flight.isFutureFlight());
	}

	@Test
	public void aFlightTheServerDoesNotKnowIsSavedAsAFutureFlight() {
		// The "to" control switches the direction to arrival, and the saved future flight keeps
		// that direction.
		screen.findViewById(R.id.future_flights_screen_to).performClick();
		pickDate(3);
		add("XQ1234");
		assertWentHomeWithSuccess();
		FlightItem flight = saved().get(0);
		assertTrue(flight.isFutureFlight());
		assertEquals("XQ1234", flight.getFlightId());
		assertEquals(FlightDirection.ARRIVAL, flight.getDirection());
	}

	@Test
	public void alreadySavedAndAlreadyDepartedOrArrivedGetTheirAlerts() {
		pickDate(2);
		add("SK4003");
		// The first add finished the screen, so a new one is started for the repeated add.
		screen = (FutureFlightsScreen) Screens.start(new Intent(RuntimeEnvironment.getApplication(), FutureFlightsScreen.class));
		pickDate(2);
		add("SK4003");
		assertEquals(screen.getString(R.string.flights_screen_added_2_my_flights_failed), alert());

		// today's day starts before now: a flight not on the server has gone already
		pickDate(0);
		add("XQ1234");
		assertEquals(screen.getString(R.string.your_flight_already_departed), alert());
		// Switching to arrivals makes the same past, unknown flight get the arrived alert instead
		// of the departed one.
		screen.findViewById(R.id.future_flights_screen_to).performClick();
		add("XQ1234");
		assertEquals(screen.getString(R.string.your_flight_already_arrived), alert());
		// Only the first SK4003 was stored; each refused add saved nothing.
		assertEquals(1, saved().size());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aPastDateIsRefused() {
		// The date label read before picking; a refused past date must leave it unchanged.
		CharSequence today = ((TextView) screen.findViewById(R.id.future_flights_screen_date)).getText().toString();
		pickDate(-1);
		assertEquals(screen.getString(R.string.future_screen_unable_to_set_past_date), ShadowToast.getTextOfLatestToast());
		assertEquals(today, ((TextView) screen.findViewById(R.id.future_flights_screen_date)).getText().toString());
	}

	@Test
	public void theFlightNumberPattern() {
		String wrong = screen.getString(R.string.future_screen_wrong_flight_number);
		// Rejected numbers: too few or too many digits, no airline code, a dash, two trailing
		// letters, and a prefix longer than two characters.
		for (String number : new String[]{"SK12", "1234", "", "SK 12-34", "SK12345", "SK1234AB", "XXSK1234"}) {
			add(number);
			assertEquals(number, wrong, alert());
		}
		// Accepted numbers: three or four digits, a lowercase code with a space, one trailing
		// letter, and codes that contain digits.
		for (String number : new String[]{"DY123", "sk 1234", "SK1234A", "D8A1234", "9W4321"}) {
			add(number);
			// An accepted number can still get another alert from the lookup or date checks, so
			// only the wrong-number text is ruled out.
			assertFalse(number, wrong.equals(alert()));
		}
	}
}
