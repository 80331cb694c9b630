package no.ixsalio.osl.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.backend.entity.FlightItem;

@RunWith(RobolectricTestRunner.class)
public class DBDataManagerTest {

	private static FlightItem flight(String id, String direction, String scheduleUtc) {
		FlightItem item = new FlightItem();
		item.setFlightId(id);
		item.setDirectionCode(direction);
		item.setAirlineCode(id.substring(0, 2));
		item.setAirportCode("BGO");
		item.setScheduleDateTimeExternal(scheduleUtc);
		item.setStatus("");
		return item;
	}

	@Test
	public void savedFlightComesBackThroughTheProvider() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		FlightItem saved = flight("SK4021", "D", "2026-12-17T07:15:00Z");
		saved.setGate("D12");

		assertEquals(0, DBDataManager.saveAsMyFlight(resolver, saved));

		List<FlightItem> flights = new ArrayList<>();
		assertEquals(0, DBDataManager.getSavedFlights(resolver, flights, 0));
		assertEquals(1, flights.size());
		FlightItem back = flights.get(0);
		assertEquals("SK4021", back.getFlightId());
		assertEquals(saved.getScheduleDateTime(), back.getScheduleDateTime());
		assertEquals("D12", back.getGate());
		assertEquals(saved.getInternalId(), back.getInternalId());
		assertTrue(back.isMyFlight());
		assertTrue(DBDataManager.isInMyFlights(resolver, saved));
	}
}
