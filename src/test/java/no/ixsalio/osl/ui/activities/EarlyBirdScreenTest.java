/*
 * Checks that the early-bird tile on the home screen opens EarlyBirdScreen, and that its go-to
 * button starts a VIEW intent for the early-bird site. That intent carries a flightLegId query
 * parameter only after a departure has been saved as my flight. The helper site presses the button
 * and returns the Uri that was opened, so each call reads the screen's state at that moment.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.ui.widgets.HomeScreenDashboard;

@RunWith(RobolectricTestRunner.class)
public class EarlyBirdScreenTest {

	/**
	 * Each click starts a new activity, and getNextStartedActivity takes that intent from the
	 * shadow's queue, so two calls read two separate launches.
	 */
	private static Uri site(EarlyBirdScreen screen) {
		screen.findViewById(R.id.early_bird_go_to_button).performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getData();
	}

	@Test
	public void theSiteGetsTheNextSavedDepartureAsFlightLeg() throws Exception {
		HomeScreen home = HomeScreenTest.home();
		HomeScreenTest.tiles(home).get(HomeScreenDashboard.DashboardItem.EARLYBIRD.ordinal()).performClick();
		EarlyBirdScreen screen = (EarlyBirdScreen) Screens.next(home);
		Uri site = site(screen);
		assertEquals("earlybird.airport.example", site.getAuthority());
		assertEquals("tile", site.getQueryParameter("utm_content"));
		assertNull(site.getQueryParameter("flightLegId"));

		FlightItem flight = HomeScreenTest.departures().get(6);
		DBDataManager.saveAsMyFlight(screen.getContentResolver(), flight);
		// The expected leg id is built from the flight id, "-OSL-", the airport code and the
		// scheduled time's calendar day in Oslo, written as yyyyMMdd. The time zone matters
		// because a late-evening flight falls on a different day in UTC.
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		day.setTimeZone(TimeZone.getTimeZone("Europe/Oslo"));
		assertEquals(flight.getFlightId() + "-OSL-" + flight.getAirportCode() + "-" + day.format(new Date(flight.getScheduleDateTime())),
				site(screen).getQueryParameter("flightLegId"));
		Screens.settle(5000);
	}
}
