/*
 * Robolectric tests on the main looper: the flight card hides its title for an item not marked
 * future and shows it once the same item is set again as future; a Switch click checks it and runs
 * its listener; a slider over an adapter built with null stays on page 0.
 */
package no.ixsalio.osl.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.ui.adapters.CampaignsAdapter;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void flightCardShowsTheFutureTitleAfterAFlightWithoutAirportName() {
		MyFlightWidget card = new MyFlightWidget(context);
		FlightItem flight = new FlightItem();
		flight.setFlightId("SK4003");
		flight.setDirectionCode("D");
		flight.setScheduleDateTime(System.currentTimeMillis());
		card.setFlightItem(flight);
		View title = card.findViewById(R.id.my_flight_title);
		assertEquals(View.GONE, title.getVisibility());

		flight.setFutureFlight(true);
		// The same FlightItem is set again after the change, and the title view found earlier is
		// the one checked.
		card.setFlightItem(flight);
		assertEquals(View.VISIBLE, title.getVisibility());
	}

	@Test
	public void switchTogglesOnceAndCallsItsClickListener() {
		Switch toggle = new Switch(context);
		// One-element array, since the lambda can only capture effectively final locals but must
		// count clicks.
		int[] clicks = {0};
		toggle.setOnClickListener(v -> clicks[0]++);
		toggle.performClick();
		assertTrue(toggle.isChecked());
		assertEquals(1, clicks[0]);
	}

	@Test
	public void sliderStartedWithoutPagesKeepsWaiting() {
		ViewPager pager = new ViewPager(context);
		pager.setAdapter(new CampaignsAdapter(null));
		new ViewPagerSlider(pager, 100, 10).start();
		// Runs the tasks posted to the main looper that fall due within the next 350 ms, so any
		// slide scheduled in that window gets its chance before the page is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		assertEquals(0, pager.getCurrentItem());
	}
}
