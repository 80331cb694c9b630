/*
 * Runs the buses screen through the helpers of VehiclesTrainsScreenTest. One test searches a name
 * whose only match is the bus terminal, picks it and loads tomorrow's timetable; scrolling to the
 * loading row adds twenty more rows, and switching the direction reloads the list. The other test
 * picks a stop with no buses toward the airport and expects the no-results text.
 */
package no.ixsalio.osl.ui.activities;

import static no.ixsalio.osl.ui.activities.VehiclesTrainsScreenTest.awaitFirst;
import static no.ixsalio.osl.ui.activities.VehiclesTrainsScreenTest.open;
import static no.ixsalio.osl.ui.activities.VehiclesTrainsScreenTest.pick;
import static no.ixsalio.osl.ui.activities.VehiclesTrainsScreenTest.station;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;

/**
 * The buses screen against the replacement server's timetable (see VehiclesTrainsScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VehiclesBusesScreenTest {

	@Test
	public void listsTheBusesOfThePickedStopPageByPage() {
		VehiclesBusesScreen screen = open(VehiclesBusesScreen.class);
		ListView list = screen.findViewById(R.id.listView);
		((EditText) screen.findViewById(R.id.vehicle_station_search)).setText("Drammen");
		// Waits for the station search to answer before counting matches.
		assertTrue(Screens.idleUntil(() -> list.getChildCount() > 0, 10000));
		assertEquals("the train station is left out", 1, list.getAdapter().getCount());
		assertEquals("Drammen Bussterminal (Drammen)", station(list, 0));
		// Picks the only match; position and id are both 0.
		list.performItemClick(list.getChildAt(0), 0, 0);

		screen.findViewById(R.id.vehicle_tomorrow_button).performClick();
		awaitFirst(list, "05:15 Airport bus 06:35 01:20");
		// 21 rows are twenty departures plus the loading row, and tomorrow's list starts at
		// midnight, so the first departure is fixed.
		assertEquals(21, list.getAdapter().getCount());
		list.setSelection(20);
		// Selecting row 20, the loading row, fetches the next page: twenty more departures give 41
		// rows.
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 41, 10000));

		screen.findViewById(R.id.vehicle_direction_to_osl).performClick();
		awaitFirst(list, "05:15 Airport bus 06:35 01:20");
		Screens.settle(10000);
	}

	@Test
	public void aStopWithoutBusesToTheAirportShowsNoResults() {
		VehiclesBusesScreen screen = open(VehiclesBusesScreen.class);
		// pick returns once either departures or the no-results text show, so the next wait only
		// has to see the text become visible.
		pick(screen, "Oslo S", 0);
		TextView noResults = screen.findViewById(R.id.vehicle_no_results);
		assertTrue(Screens.idleUntil(() -> noResults.getVisibility() == View.VISIBLE, 10000));
		assertEquals("No results", noResults.getText().toString());
		Screens.settle(10000);
	}
}
