/*
 * Covers VehiclesFetcher.get against the shared replacement server and formatTransferInfoUrl on
 * items built by hand. Every time is worked out in Oslo's zone, so the expected departures do not
 * depend on the JVM's default zone. The fetch tests read proposals, stages, deviations, paging
 * fields and the empty case.
 */
package no.ixsalio.osl.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.VehicleItem;
import no.ixsalio.osl.backend.entity.VehicleItem.TransportationType;
import no.ixsalio.osl.backend.entity.VehicleItem.VehicleType;
import no.ixsalio.osl.backend.entity.VehicleStage;
import no.ixsalio.osl.backend.entity.VehicleStation;

/**
 * VehiclesFetcher against the replacement server's timetable (routes.txt), from midnight of
 * tomorrow on.
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclesFetcherTest {

	private static final ZoneId OSLO = ZoneId.of("Europe/Oslo");
	/**
	 * Stop ids passed as they are to get and to setId.
	 */
	private static final int AIRPORT_BUS = 2350301, AIRPORT_TRAIN = 2350350, OSLO_S = 3010011, SKI = 3020010, DRAMMEN_BUS = 6020011;

	/**
	 * Epoch milliseconds of a wall-clock time on the day after today in Oslo; for example,
	 * tomorrow(5, 16) is 05:16 Oslo time tomorrow.
	 */
	private static long tomorrow(int hour, int minute) {
		return LocalDate.now(OSLO).plusDays(1).atTime(hour, minute).atZone(OSLO).toInstant().toEpochMilli();
	}

	@Test
	public void readsTheProposalsTheirStagesAndTheirDeviations() throws Exception {
		// Starting the server sets "osl.server", so the fetch below goes to it.
		Screens.server();
		VehiclesFetcher.TravelItemsBunch bunch = VehiclesFetcher.get(AIRPORT_TRAIN, SKI, tomorrow(0, 0), VehicleType.TRAIN, false);

		VehicleItem first = bunch.items.get(0);
		assertEquals(new Date(tomorrow(5, 16)), first.getDepartureTime());
		assertEquals(new Date(tomorrow(6, 2)), first.getArrivalTime());
		assertEquals(TransportationType.TRAIN_REGIONAL, first.getType());
		assertTrue(first.hasTransfers());
		// The second stage departs from Oslo S, where the first leg ends.
		VehicleStage change = first.getStages().get(1);
		assertEquals(OSLO_S, change.getDepartureStop().getId());
		assertEquals("Ski [tog]", change.getArrivalStop().getName());
		assertEquals("Nordre Follo", change.getArrivalStop().getDistrict());
		// the first stage's deviation, looked up by its id
		assertEquals("Signal works between Lillestrøm and Oslo S: the R12 trains run up to ten minutes late.", first.getDeviationMessage());

		VehicleItem second = bunch.items.get(1);
		assertEquals(TransportationType.TRAIN_AIRPORT, second.getType());
		assertFalse(second.hasDeviations());
	}

	@Test
	public void pagesGoOnAfterTheLastProposalBeforeTheFilterAndEndWithAShortOne() throws Exception {
		Screens.server();
		VehiclesFetcher.TravelItemsBunch all = VehiclesFetcher.get(AIRPORT_TRAIN, OSLO_S, tomorrow(0, 0), VehicleType.TRAIN, false);
		// The same query, once unfiltered and once with the last flag true; with true, only
		// TRAIN_AIRPORT items come back.
		VehiclesFetcher.TravelItemsBunch express = VehiclesFetcher.get(AIRPORT_TRAIN, OSLO_S, tomorrow(0, 0), VehicleType.TRAIN, true);
		assertEquals(20, all.items.size());
		// countAll counts the page before filtering, and lastItemTime is the 20th unfiltered
		// departure. This lets the next page start after it even when the filter dropped items.
		assertEquals(20, express.countAll);
		assertTrue(express.items.size() < 20);
		for (VehicleItem item : express.items) assertEquals(TransportationType.TRAIN_AIRPORT, item.getType());
		assertEquals(all.items.get(19).getDepartureTime().getTime(), express.lastItemTime);

		// Asking from one minute past that time gives only later departures.
		VehiclesFetcher.TravelItemsBunch next = VehiclesFetcher.get(AIRPORT_TRAIN, OSLO_S, all.lastItemTime + 60000, VehicleType.TRAIN, false);
		assertTrue(next.items.get(0).getDepartureTime().getTime() > all.lastItemTime);

		// from 23:00 the timetable has 18 buses left (up to the end of the day after)
		VehiclesFetcher.TravelItemsBunch last = VehiclesFetcher.get(AIRPORT_BUS, DRAMMEN_BUS, tomorrow(23, 0), VehicleType.BUS, false);
		// 18 is less than the full page of 20, so this is a short last page, and its lastItemTime
		// is the 18th item's own time.
		assertEquals(18, last.countAll);
		assertEquals(last.items.get(17).getDepartureTime().getTime(), last.lastItemTime);

		// A route with no proposals gives a count of 0 and an empty list rather than null.
		VehiclesFetcher.TravelItemsBunch none = VehiclesFetcher.get(AIRPORT_BUS, OSLO_S, tomorrow(0, 0), VehicleType.BUS, false);
		assertEquals(0, none.countAll);
		assertTrue(none.items.isEmpty());
	}

	@Test
	public void theTransferAddressNamesTheStationAndTheDepartureInOsloTime() {
		VehicleStation station = new VehicleStation();
		station.setId(SKI);
		station.setName("Ski [tog]");
		station.setDistrict("Nordre Follo");
		// 07:05 Oslo time on 9 March 2024 shows up as time=090320240705: day, month, year, hour,
		// minute.
		Date departure = Date.from(LocalDateTime.of(2024, 3, 9, 7, 5).atZone(OSLO).toInstant());

		// The name and district are percent-encoded, with spaces as %20 and brackets as %5B and
		// %5D. True with a regional train gives train in the path, and false with an airport bus
		// gives bus.
		assertEquals("https://reisapi.ruter.no/transfer/train/3020010/Ski%20%5Btog%5D/Nordre%20Follo?time=090320240705",
				VehiclesFetcher.formatTransferInfoUrl(RuntimeEnvironment.getApplication(), true, item(TransportationType.TRAIN_REGIONAL, departure), station));
		assertEquals("https://reisapi.ruter.no/transfer/bus/3020010/Ski%20%5Btog%5D/Nordre%20Follo?time=090320240705",
				VehiclesFetcher.formatTransferInfoUrl(RuntimeEnvironment.getApplication(), false, item(TransportationType.BUS_AIRPORT, departure), station));
	}

	/**
	 * Builds an item with one stage of the given type and a departure time, the only fields the
	 * URL test sets.
	 */
	private static VehicleItem item(TransportationType type, Date departure) {
		VehicleStage stage = new VehicleStage();
		stage.setType(type);
		VehicleItem item = new VehicleItem();
		item.setStages(Arrays.asList(stage));
		item.setDepartureTime(departure);
		return item;
	}
}
