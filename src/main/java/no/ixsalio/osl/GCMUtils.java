/*
 * Static helpers that register the device for GCM push and turn received messages into status-bar
 * notifications. init must be called with an application context first, because enable,
 * isRegistered and getRegistrationId throw otherwise; handleMessage and showNotification use the
 * same context without that check. GCMIntentService calls handleMessage for each message and
 * onRegistrationComplete after registration, which logs the id and starts a flight notification
 * sync.
 */
package no.ixsalio.osl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.net.URLDecoder;
import java.util.Random;

import no.ixsalio.osl.fcm.FCMUtils;
import no.ixsalio.osl.tasks.FlightsNotificationsSynchronizer;
import no.ixsalio.osl.ui.activities.HomeScreen;

public class GCMUtils {

	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	static final String TAG = GCMUtils.class.getSimpleName();

	public static void init(Context appContext) {
		GCMUtils.sAppContext = appContext;
	}

	/**
	 * Shared by every method here; only init sets it.
	 */
	private static Context sAppContext;

	private static void checkInit() {
		if (sAppContext == null) {
			throw new RuntimeException("GCMUtils should be initialized by calling GCMUtils.init(appContext)");
		}
	}

	public static void enable() {
		checkInit();
		// An exception from any of the three calls, such as an unsupported device or an incomplete
		// manifest, is logged and registration is skipped.
		try {
			GCMRegistrar.checkDevice(sAppContext);
			GCMRegistrar.checkManifest(sAppContext);
			GCMRegistrar.register(sAppContext, SENDER_ID);
		} catch (Exception e) {
			Log.e(TAG, "Can't enable GCM service", e);
		}
	}

	public static boolean isRegistered() {
		checkInit();
		return GCMRegistrar.isRegistered(sAppContext);
	}

	public static String getRegistrationId() {
		checkInit();
		return GCMRegistrar.getRegistrationId(sAppContext);
	}

	static void onRegistrationComplete() {
		Log.d(TAG, "GCM reg id = " + getRegistrationId());
		FlightsNotificationsSynchronizer.sync();
	}

	static void handleMessage(Intent data) {

		String messageText = getMessageValue(data, "messageText");
		String flightId = getMessageValue(data, "flightid");

		// The random suffix makes each message's tag distinct, so two messages for the same flight
		// show as separate notifications instead of replacing each other.
		int notificationId = new Random().nextInt(Integer.MAX_VALUE); // just use different ids

		showNotification(flightId + ": " + messageText, flightId + "_" + notificationId);
	}

	private static String getMessageValue(Intent data, String key) {
		String messageText = data.getStringExtra(key);
		if (messageText != null) {
			try {
				// Values arrive URL-encoded; if decoding fails the raw extra is returned, and a
				// missing key stays null.
				messageText = URLDecoder.decode(messageText, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return messageText;
	}

	private static void showNotification(String messageText, String notificationTag) {

		Intent intent = new Intent(sAppContext, HomeScreen.class);
		// A per-tag action keeps each notification's PendingIntent separate, since intents that
		// differ only in extras would match and FLAG_UPDATE_CURRENT would overwrite the shared
		// one.
		intent.setAction(HomeScreen.class.getCanonicalName() + "_" + notificationTag);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(sAppContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(sAppContext, FCMUtils.CHANNEL_ID);
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setContentTitle(sAppContext.getText(R.string.application_name));
		builder.setContentText(messageText);
		builder.setTicker(messageText);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);

		Uri soundUri = Uri.parse("android.resource://" + sAppContext.getPackageName() + "/" + R.raw.singing_bowl_ios);
		builder.setSound(soundUri);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);

		NotificationManager notificationManager = (NotificationManager) sAppContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancel and notify use the same tag with id 0, so any notification already posted under
		// this tag is replaced.
		notificationManager.cancel(notificationTag, 0);
		notificationManager.notify(notificationTag, 0, builder.build());
	}
}
