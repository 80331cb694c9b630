/*
 * Checks DBDataManager's saved flights and promotions through the app's content resolver. The
 * helpers build minimal flights and title-only promotions and return the resolver after making
 * sure the test server is up. The flight tests cover save, update on a second save, read-back in
 * several modes, the return codes and removal. The promotion test shows how titles are counted
 * when checked, added and deleted. Each flight test settles at the end so background work does not
 * run into the next test.
 */
package no.ixsalio.osl.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.entity.PromotionItem;
import no.ixsalio.osl.data.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class DBDataManagerTest {

	private static FlightItem flight(String id, String direction, String scheduleUtc) {
		FlightItem item = new FlightItem();
		item.setFlightId(id);
		item.setDirectionCode(direction);
		// The airline code is the first two characters of the flight id, so ids must be at least
		// that long.
		item.setAirlineCode(id.substring(0, 2));
		item.setAirportCode("BGO");
		// The schedule is given as a UTC timestamp string.
		item.setScheduleDateTimeExternal(scheduleUtc);
		item.setStatus("");
		return item;
	}

	private static List<PromotionItem> promotions(String... titles) {
		List<PromotionItem> list = new ArrayList<>();
		for (String title : titles) {
			PromotionItem item = new PromotionItem();
			item.setTitle(title);
			list.add(item);
		}
		return list;
	}

	private static ContentResolver resolver() {
		// saving a flight queues its notification state, whose sync goes to the replacement server
		Screens.server();
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void savedFlightComesBackThroughTheProvider() {
		ContentResolver resolver = resolver();
		FlightItem saved = flight("TS404", "D", "2026-12-17T07:15:00Z");
		saved.setGate("D12");

		// 0 means the save succeeded.
		assertEquals(0, DBDataManager.saveAsMyFlight(resolver, saved));

		List<FlightItem> flights = new ArrayList<>();
		// 0 with one flight filled in, read back with the same schedule, gate and internal id and
		// marked as the user's flight.
		assertEquals(0, DBDataManager.getSavedFlights(resolver, flights, 0));
		assertEquals(1, flights.size());
		FlightItem back = flights.get(0);
		assertEquals("TS404", back.getFlightId());
		assertEquals(saved.getScheduleDateTime(), back.getScheduleDateTime());
		assertEquals("D12", back.getGate());
		assertEquals(saved.getInternalId(), back.getInternalId());
		assertTrue(back.isMyFlight());
		assertTrue(DBDataManager.isInMyFlights(resolver, saved));
		Screens.settle(5000);
	}

	@Test
	public void savedFlightsModesAndRemoval() {
		ContentResolver resolver = resolver();
		List<FlightItem> flights = new ArrayList<>(Arrays.asList(flight("TS303", "A", "2026-12-17T07:15:00Z")));
		// With nothing saved the call returns 3 and leaves the given list as it was.
		assertEquals(3, DBDataManager.getSavedFlights(resolver, flights, 0));
		assertEquals(1, flights.size()); // nothing saved: the list is left as it was

		FlightItem first = flight("TS101", "D", "2026-12-18T05:20:00Z");
		FlightItem second = flight("TS202", "D", "2026-12-18T05:00:00Z");
		DBDataManager.saveAsMyFlight(resolver, first);
		DBDataManager.saveAsMyFlight(resolver, second);
		first.setGate("A2");
		DBDataManager.saveAsMyFlight(resolver, first); // saved again: updated, not added

		// Mode 2 accepts a null list and returns 0 once flights exist, while mode 0 with a null
		// list returns -1.
		assertEquals(0, DBDataManager.getSavedFlights(resolver, null, 2));
		assertEquals(-1, DBDataManager.getSavedFlights(resolver, null, 0));
		// Mode 1 replaces the list's contents with a single flight, TS202; the earlier TS303 entry
		// is gone.
		assertEquals(0, DBDataManager.getSavedFlights(resolver, flights, 1));
		assertEquals(1, flights.size());
		assertEquals("TS202", flights.get(0).getFlightId()); // internal ids descending
		assertEquals(0, DBDataManager.getSavedFlights(resolver, flights, 0));
		assertEquals(2, flights.size());
		// Mode 0 lists both flights, with TS101 second and carrying the gate from its second save.
		assertEquals("A2", flights.get(1).getGate());
		assertEquals(Arrays.asList(first.getInternalId(), second.getInternalId()), DBDataManager.getMyFlightsInternalIds(resolver));

		AppPreferences.setMyFlightReferenceNumber(second, "ABC123");
		// Removal returns 1 and also clears the booking reference stored for the flight; a second
		// removal finds nothing and returns 0.
		assertEquals(1, DBDataManager.removeFlight(resolver, second));
		assertNull(AppPreferences.getMyFlightReferenceNumber(second));
		assertFalse(DBDataManager.isInMyFlights(resolver, second));
		assertEquals(0, DBDataManager.removeFlight(resolver, second));
		Screens.settle(5000);
	}

	@Test
	public void promotionsAreMatchedByTitle() {
		ContentResolver resolver = resolver();
		// checkPromotions counts the titles not yet stored: all three with an empty table.
		assertEquals(3, DBDataManager.checkPromotions(resolver, promotions("Tea", "Coffee", "Bun")));
		// Two distinct titles are added, so the repeated Tea counts once; afterwards only Bun is
		// new, giving 1.
		assertEquals(2, DBDataManager.updatePromotions(resolver, promotions("Tea", "Coffee", "Tea")));
		assertEquals(1, DBDataManager.checkPromotions(resolver, promotions("Tea", "Coffee", "Bun")));
		assertEquals(1, DBDataManager.checkPromotions(resolver, promotions("Tea", "Coffee", "Bun"))); // only checks

		// titles no longer listed are deleted, the others kept
		assertEquals(1, DBDataManager.updatePromotions(resolver, promotions("Coffee", "Bun")));
		assertEquals(1, DBDataManager.checkPromotions(resolver, promotions("Tea", "Coffee", "Bun")));
		// An empty list deletes both stored titles, Coffee and Bun, so the next check counts them
		// both.
		assertEquals(2, DBDataManager.removeOldPromotions(resolver, promotions()));
		assertEquals(2, DBDataManager.checkPromotions(resolver, promotions("Coffee", "Bun")));
		// Each column becomes "name=?" and the parts are joined with " AND ".
		assertEquals("a=? AND b=?", DBDataManager.concatArguments("a", "b"));
	}
}
