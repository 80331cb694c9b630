/*
 * Checks that push messages become notifications that open HomeScreen on the app's sound channel,
 * and that a new push token starts the subscription sync. The helper compares the text, channel
 * and channel sound of a notification and the activity its content intent starts. The first test
 * starts the FCM message service with the message fields as intent extras, then the GCM service,
 * and waits for its notification. The second test uses FlightsNotificationsSynchronizerTest's
 * helpers to queue a subscription and sees it synced only after the token service runs.
 */
package no.ixsalio.osl.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import no.ixsalio.osl.GCMIntentService;
import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.ui.activities.HomeScreen;
import no.ixsalio.osl.ui.activities.HomeScreenTest;

import static no.ixsalio.osl.tasks.FlightsNotificationsSynchronizerTest.freshSync;
import static no.ixsalio.osl.tasks.FlightsNotificationsSynchronizerTest.pending;
import static no.ixsalio.osl.tasks.FlightsNotificationsSynchronizerTest.subscription;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static void assertOpensHomeScreenWithTheSound(Notification notification, String text) {
		assertEquals(text, shadowOf(notification).getContentText());
		// posted on the app's channel (Android 8 and later drop one without), whose sound is played
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		assertEquals(FCMUtils.CHANNEL_ID, notification.getChannelId());
		// The sound is read from the channel, not from the notification itself.
		Uri sound = manager.getNotificationChannel(notification.getChannelId()).getSound();
		// The expected sound URI is built from the package name and the raw resource id.
		assertEquals(Uri.parse("android.resource://no.ixsalio.osl/" + R.raw.singing_bowl_ios), sound);
		// The saved Intent is the one wrapped in the notification's PendingIntent.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeScreen.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void aPushMessagePostsANotificationThatOpensHomeScreen() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// "%20" in messageText is decoded, and the flight id is put in front: "SK4003: Gate C4 is
		// open".
		Intent message = new Intent(app, FCMRemoteMessageListenerService.class)
				.putExtra("flightid", "SK4003").putExtra("messageText", "Gate%20C4%20is%20open");
		Robolectric.buildService(FCMRemoteMessageListenerService.class, message).create().startCommand(0, 1);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertOpensHomeScreenWithTheSound(posted.get(0), "SK4003: Gate C4 is open");

		// the older push path posts it the same way, on its worker thread
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
				.putExtra("flightid", "DY602").putExtra("messageText", "Boarding");
		Robolectric.buildService(GCMIntentService.class, gcm).create().startCommand(0, 1);
		// Waits up to 5 seconds for the second notification.
		assertTrue(Screens.idleUntil(() -> shadowOf(manager).getAllNotifications().size() == 2, 5000));
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// The check skips the first notification by reference and applies to the new one only.
			if (notification != posted.get(0)) assertOpensHomeScreenWithTheSound(notification, "DY602: Boarding");
		}
	}

	@Test
	public void aNewPushTokenSyncsThePendingSubscriptions() throws Exception {
		// Sets up a fresh sync state before the subscription is queued.
		freshSync();
		// The sixth departure from HomeScreenTest's list is the flight used.
		FlightItem flight = HomeScreenTest.departures().get(5);
		pending(flight);
		Screens.settle(5000);
		// After settling, a pending subscription alone has still not been synced.
		assertNull(subscription(flight));
		// Starting the token listener service triggers the sync; the wait allows up to 10 seconds
		// for the subscription to appear.
		Robolectric.buildService(FCMTokenListenerService.class).create().startCommand(0, 1);
		assertTrue(Screens.idleUntil(() -> subscription(flight) != null, 10000));
		Screens.settle(5000);
	}
}
