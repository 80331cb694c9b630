package no.ixsalio.osl.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import no.ixsalio.osl.ConnectivityHelper;
import no.ixsalio.osl.OslApplication;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.data.DAO;
import no.ixsalio.osl.data.DbHelper;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.fcm.FCMUtils;
import no.ixsalio.osl.ui.activities.HomeScreenTest;

@RunWith(RobolectricTestRunner.class)
public class FlightsNotificationsSynchronizerTest {

	/** The flight's subscription that the server keeps for this device, or null. */
	public static Map<String, String> subscription(FlightItem flight) {
		for (Map<String, String> fields : Screens.server().subscriptions().values()) {
			if (fields.get("flightId").equals(flight.getFlightId())
					&& fields.get("applicationIdentifier").equals(OslApplication.getAndroidId())) return fields;
		}
		return null;
	}

	/**
	 * The sync's static flags outlive a test that ended while its sync ran (the result never reaches
	 * the next test's main looper), which would hold every later sync back; a process starts with
	 * them cleared.
	 */
	public static void freshSync() throws Exception {
		for (String flag : new String[] {"sIsSyncing", "sHasPendingRequest"}) {
			Field field = FlightsNotificationsSynchronizer.class.getDeclaredField(flag);
			field.setAccessible(true);
			field.setBoolean(null, false);
		}
	}

	/** Stores the flight's notification state as pending, as a save does before its sync. */
	public static void pending(FlightItem flight) throws Exception {
		DbHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DbHelper.class);
		try {
			DAO.savePendingFlightNotificationState(flight, true, 1, helper);
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	@Test
	public void savingAFlightSubscribesItAndRemovingItUnsubscribes() throws Exception {
		freshSync();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		FlightItem flight = HomeScreenTest.departures().get(3);
		assertNull(subscription(flight));

		DBDataManager.saveAsMyFlight(resolver, flight);
		assertTrue(Screens.idleUntil(() -> subscription(flight) != null, 10000));
		Map<String, String> fields = subscription(flight);
		assertEquals("D", fields.get("direction"));
		assertEquals("1", fields.get("gracePeriod"));
		assertEquals(FCMUtils.getRegistrationId(), fields.get("pushServiceToken"));
		assertEquals(OslApplication.getLanguageCode(), fields.get("language"));

		DBDataManager.removeFlight(resolver, flight);
		assertTrue(Screens.idleUntil(() -> subscription(flight) == null, 10000));
		Screens.settle(5000);
	}

	@Test
	public void aRestoredConnectionSyncsWhatIsPending() throws Exception {
		freshSync();
		Application app = RuntimeEnvironment.getApplication();
		FlightItem flight = HomeScreenTest.departures().get(4);
		pending(flight);
		Screens.settle(5000);
		assertNull(subscription(flight));

		// ConnectivityHelper keeps one receiver for the process, registered on the first application
		// it saw; each test has an application of its own, so it is registered on this one too
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		if (shadowOf(app).getReceiversForIntent(change).isEmpty()) {
			Field receiver = ConnectivityHelper.class.getDeclaredField("sReceiver");
			receiver.setAccessible(true);
			app.registerReceiver((BroadcastReceiver) receiver.get(null), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(change);
		Screens.settle(5000);
		assertNull(subscription(flight));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		app.sendBroadcast(change);
		assertTrue(Screens.idleUntil(() -> subscription(flight) != null, 10000));
		Screens.settle(5000);
	}
}
