/*
 * Checks FlightsAdapter's word filter and its gate column on flights built in memory, with
 * schedule times set relative to the current clock. setFilter and setItemsList can be called in
 * either order: items given after a filter is set are still filtered by it, and an empty filter
 * shows every item. gateColumn inflates a row into a throwaway parent and reads its gate text.
 */
package no.ixsalio.osl.ui.adapters;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.FlightItem;

@RunWith(RobolectricTestRunner.class)
public class FlightsAdapterTest {

	private static FlightItem flight(String id, String direction, String airport, String airline, long inMinutes) {
		FlightItem flight = new FlightItem();
		flight.setFlightId(id);
		flight.setDirectionCode(direction);
		// The airline code is taken from the id's first two characters, so "DY602" gives "DY"; the
		// first flight's code is then replaced with "WF" to test code matching apart from the id.
		flight.setAirlineCode(id.substring(0, 2));
		flight.setAirlineName(airline);
		flight.setAirportName(airport);
		// Minutes become milliseconds from now; a negative value puts the flight in the past.
		flight.setScheduleDateTime(System.currentTimeMillis() + inMinutes * 60 * 1000L);
		flight.setGate("D12");
		flight.setBelt("3");
		return flight;
	}

	private final FlightsAdapter adapter = new FlightsAdapter(RuntimeEnvironment.getApplication());

	private List<String> shown() {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) ids.add(adapter.getItem(i).getFlightId());
		return ids;
	}

	private String gateColumn(int position) {
		// A parent is given so the row inflates with layout params, though it is never attached.
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		return ((TextView) adapter.getView(position, null, parent).findViewById(R.id.flights_list_item_gate)).getText().toString();
	}

	@Test
	public void searchMatchesEveryWordInFlightIdAirportAirlineNameOrCode() {
		List<FlightItem> flights = new ArrayList<>();
		flights.add(flight("SK4003", "D", "Bergen", "SAS", 30));
		flights.add(flight("DY602", "D", "Trondheim", "Norwegian", 60));
		flights.add(flight("DY614", "D", "Bergen", "Norwegian", 90));
		flights.get(0).setAirlineCode("WF");
		adapter.setItemsList(flights);

		adapter.setFilter("bergen");
		// Matching ignores case: "bergen" finds both flights to Bergen.
		assertEquals(List.of("SK4003", "DY614"), shown());
		adapter.setFilter("NORWEG");
		assertEquals(List.of("DY602", "DY614"), shown());
		// Commas and spaces split the filter into words, and every word must match: "dy" narrows
		// the list to the two DY flights and "berg" to the one of them bound for Bergen.
		adapter.setFilter("dy, berg");
		assertEquals(List.of("DY614"), shown());
		adapter.setFilter("sk-400");
		// "sk-400" matches SK4003 even though the id has no hyphen.
		assertEquals(List.of("SK4003"), shown());
		adapter.setFilter("wf");
		// "wf" matches only through the replaced airline code, not the id.
		assertEquals(List.of("SK4003"), shown());
		adapter.setFilter("oslo");
		assertEquals(List.of(), shown());

		// new data comes through the filter that is set
		flights = new ArrayList<>(flights);
		flights.add(flight("SK4049", "D", "Trondheim", "SAS", 120));
		adapter.setFilter("trondheim");
		adapter.setItemsList(flights);
		// The filter set before the items applies to them: both flights to Trondheim, the new one
		// included.
		assertEquals(List.of("DY602", "SK4049"), shown());
		adapter.setFilter("");
		assertEquals(4, adapter.getCount());
	}

	@Test
	public void theGateShowsFromTwoHoursBeforeAndArrivalsShowTheirBelt() {
		List<FlightItem> flights = new ArrayList<>();
		flights.add(flight("SK4003", "D", "Bergen", "SAS", -30));
		flights.add(flight("SK4005", "D", "Bergen", "SAS", 110));
		flights.add(flight("SK4007", "D", "Bergen", "SAS", 130));
		flights.add(flight("SK4000", "A", "Bergen", "SAS", 10));
		adapter.setItemsList(flights);
		// A flight 30 minutes past and one 110 minutes ahead both show their gate.
		assertEquals("D12", gateColumn(0));
		assertEquals("D12", gateColumn(1));
		// At 130 minutes ahead, more than two hours, the gate column is empty.
		assertEquals("", gateColumn(2));
		// An arrival ("A") shows its belt in that column instead.
		assertEquals("3", gateColumn(3));
	}
}
