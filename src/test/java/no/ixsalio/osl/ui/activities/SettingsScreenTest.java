/*
 * Checks that the settings screen's push and grace-period switches are stored in AppPreferences
 * and that each change re-syncs the saved flight's subscription on the test server. The screen is
 * reached through the home screen's toolbar menu. `defaults` runs at the start of the test and
 * after each test, so switch values do not carry over between tests.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.db.DBDataManager;

import static no.ixsalio.osl.tasks.FlightsNotificationsSynchronizerTest.freshSync;
import static no.ixsalio.osl.tasks.FlightsNotificationsSynchronizerTest.subscription;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	@After
	public void defaults() {
		AppPreferences.setMyFlightNotificationsEnabled(true);
		AppPreferences.setMyFlightNotificationsGracePeriodEnabled(false);
	}

	@Test
	public void switchesAreStoredAndEverySavedFlightIsSyncedAgain() throws Exception {
		// Called at the start as well, so a value left by any earlier test cannot change the first
		// subscription.
		defaults();
		freshSync();
		FlightItem flight = HomeScreenTest.departures().get(2);
		DBDataManager.saveAsMyFlight(RuntimeEnvironment.getApplication().getContentResolver(), flight);
		assertTrue(Screens.idleUntil(() -> subscription(flight) != null, 10000));
		// With the grace period switched off, the subscription carries "1"; switching it on
		// changes it to "5".
		assertEquals("1", subscription(flight).get("gracePeriod"));

		HomeScreen home = HomeScreenTest.home();
		Toolbar toolbar = home.findViewById(R.id.home_my_flight_toolbar);
		// The menu item's id is the settings title string resource.
		toolbar.getMenu().performIdentifierAction(R.string.settings_title, 0);
		SettingsScreen settings = (SettingsScreen) Screens.next(home);
		SwitchCompat push = settings.findViewById(R.id.settings_push);
		SwitchCompat grace = settings.findViewById(R.id.settings_grace);
		assertTrue(push.isChecked());
		assertFalse(grace.isChecked());

		grace.performClick();
		assertTrue(AppPreferences.isMyFlightNotificationsGracePeriodEnabled());
		assertTrue(Screens.idleUntil(() -> "5".equals(subscription(flight).get("gracePeriod")), 10000));
		push.performClick();
		assertFalse(AppPreferences.isMyFlightNotificationsEnabled());
		// Turning push off removes the flight's subscription altogether.
		assertTrue(Screens.idleUntil(() -> subscription(flight) == null, 10000));
		Screens.settle(5000);
	}
}
