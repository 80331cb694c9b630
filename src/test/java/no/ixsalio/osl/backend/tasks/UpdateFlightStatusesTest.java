/*
 * Drives LoadMyFlightsAndUpdate through a local feed file to see which saved flights it keeps.
 * Each refresh writes the answer into a new temporary folder under the file name the request reads
 * and points osl.server at that folder's file URI. It saves SK4003 with the given direction and
 * schedule and runs the task synchronously with doTheTask. It then reads back every saved flight
 * as "id gate", deleting each so the next refresh starts with an empty store. Times are relative
 * to the current clock, so each case sits a minute either side of its cut-off.
 */
package no.ixsalio.osl.backend.tasks;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.db.DBDataManager;

/**
 * Which saved flights the refresh from the single-flight feed keeps and which it deletes. The
 * feed's answer here is a file: the "osl.server" setting points at its folder, so the app's
 * request reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlightStatusesTest {

	/**
	 * One minute in milliseconds; the long literal keeps the arithmetic in long.
	 */
	private static final long MINUTE = 60 * 1000L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The content resolver of the Robolectric application, through which DBDataManager saves and
	 * reads flights.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@After
	public void pointBackAtTheServer() {
		// Waits for background work started by the refreshes before osl.server goes back to the
		// test server.
		Screens.settle(30000);
		System.setProperty("osl.server", Screens.server().url());
	}

	private static String utc(long time) {
		// The quoted Z is a literal; the UTC time zone makes it true.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	/**
	 * Saves the flight, lets the feed answer with the given flights and runs the refresh; gives
	 * the saved flights after it, as "id gate".
	 */
	private List<String> refresh(String direction, long schedule, String answer) throws Exception {
		// A new folder per call, so one refresh never reads another call's answer.
		File feed = folder.newFolder();
		Files.write(new File(feed, "XmlFeedAtTheAirport.asp").toPath(),
				("<airport><flights>" + answer + "</flights></airport>").getBytes(StandardCharsets.UTF_8));
		// A directory's file URI ends in a slash, which is removed here.
		System.setProperty("osl.server", feed.toURI().toString().replaceAll("/$", ""));

		FlightItem saved = new FlightItem();
		saved.setFlightId("SK4003");
		saved.setDirectionCode(direction);
		saved.setScheduleDateTime(schedule);
		// The saved flight starts with an empty status and no gate, so a gate in the result shows
		// that feed data were merged in.
		saved.setStatus("");
		DBDataManager.saveAsMyFlight(resolver, saved);
		// The empty body makes an anonymous subclass of AbstractUpdateListener; the test reads its
		// results from the database, not from the listener.
		new LoadMyFlightsAndUpdate(new AbstractUpdateListener<FlightItem>(RuntimeEnvironment.getApplication(), null) {
		}).doTheTask();

		List<FlightItem> flights = new ArrayList<>();
		// Mode 0 fills the list with every saved flight, as DBDataManagerTest also checks.
		DBDataManager.getSavedFlights(resolver, flights, 0);
		List<String> left = new ArrayList<>();
		for (FlightItem flight : flights) {
			left.add(flight.getFlightId() + " " + flight.getGate());
			// Removing each flight keeps every refresh independent of the ones before it.
			DBDataManager.removeFlight(resolver, flight);
		}
		return left;
	}

	/**
	 * The status element carries its code and time as attributes, both times in UTC.
	 */
	private static String flight(String id, String direction, long schedule, String status, long statusTime) {
		return "<flight><airline>SK</airline><flight_id>" + id + "</flight_id><schedule_time>" + utc(schedule)
				+ "</schedule_time><arr_dep>" + direction + "</arr_dep><airport>BGO</airport><gate>D12</gate>"
				+ "<status code=\"" + status + "\" time=\"" + utc(statusTime) + "\"/></flight>";
	}

	@Test
	public void arrivalsGoTwoHoursAfterLandingAndDeparturesTenMinutesAfterTakeOff() throws Exception {
		long now = System.currentTimeMillis();
		long schedule = now - 3 * 60 * MINUTE;
		// For an arrival with status A, landing 119 minutes ago keeps it (with the feed's gate
		// D12) and 121 minutes drops it. For a departure with status D the limit is ten minutes: 9
		// keeps, 11 drops.
		assertEquals(List.of("SK4003 D12"), refresh("A", schedule, flight("SK4003", "A", schedule, "A", now - 119 * MINUTE)));
		assertEquals(List.of(), refresh("A", schedule, flight("SK4003", "A", schedule, "A", now - 121 * MINUTE)));
		assertEquals(List.of("SK4003 D12"), refresh("D", schedule, flight("SK4003", "D", schedule, "D", now - 9 * MINUTE)));
		assertEquals(List.of(), refresh("D", schedule, flight("SK4003", "D", schedule, "D", now - 11 * MINUTE)));
		// a delayed flight stays however late it is
		assertEquals(List.of("SK4003 D12"), refresh("D", schedule, flight("SK4003", "D", schedule, "E", now + 60 * MINUTE)));
	}

	@Test
	public void aFlightTheFeedDoesNotKnowStaysOnlyUntilItsTime() throws Exception {
		long now = System.currentTimeMillis();
		// With no matching flight in the feed, a flight due in an hour stays with an empty gate,
		// while one due an hour ago is deleted.
		assertEquals(List.of("SK4003 "), refresh("D", now + 60 * MINUTE, ""));
		assertEquals(List.of(), refresh("D", now - 60 * MINUTE, ""));
	}

	@Test
	public void anotherFlightInTheAnswerLeavesTheSavedOneAsItWas() throws Exception {
		long now = System.currentTimeMillis();
		// Unlike the empty answer, an answer holding only SK4005 leaves the saved SK4003
		// untouched: it is kept with no gate although its time passed an hour ago.
		assertEquals(List.of("SK4003 "), refresh("D", now - 60 * MINUTE,
				flight("SK4005", "D", now - 60 * MINUTE, "D", now - 50 * MINUTE)));
	}
}
