/*
 * Sets up Firebase Cloud Messaging and uses it for flight notices. init must run first: it stores
 * the application context that later calls read and, on Android O and above, creates the
 * notification channel. Token refreshes lead to FlightsNotificationsSynchronizer.sync, and each
 * incoming message's URL-encoded flightid and messageText fields become one notification that
 * opens HomeScreen when tapped. isRegistered and getRegistrationId throw a RuntimeException if
 * init was not called.
 */
package no.ixsalio.osl.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;
import java.util.Random;

import no.ixsalio.osl.R;
import no.ixsalio.osl.tasks.FlightsNotificationsSynchronizer;
import no.ixsalio.osl.ui.activities.HomeScreen;

public class FCMUtils {

    static final String TAG = FCMUtils.class.getSimpleName();

    /**
     * Builders pass this channel on every API level; NotificationCompat ignores it below O.
     */
    public static final String CHANNEL_ID = "OslChannel";
    private static Context sAppContext;

    public static void init(Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity for
        // the life of the process.
        sAppContext = context.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created once; on later starts an existing channel, with any user changes,
        // is left as it is.
        if (notificationManager != null && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            String channelName = context.getString(R.string.notifications_channel_name);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // From O on, sound belongs to the channel, so the custom raw sound must be attached
            // here; the builder's setSound only applies below O.
            channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.singing_bowl_ios),
                    Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static void checkInit() {
        if (sAppContext == null)
            throw new RuntimeException("FCMUtils should be initialized with FCMUtils.init(...)");
    }

    @WorkerThread
    public static boolean isRegistered() {
        checkInit();
        // A null token counts as not registered.
        return getRegistrationId() != null;
    }

    @WorkerThread
    public static String getRegistrationId() {
        checkInit();
        // Returns null until Firebase has obtained a token.
        return FirebaseInstanceId.getInstance().getToken();
    }

    /* package */
    static void onRegistrationComplete() {
        FlightsNotificationsSynchronizer.sync();
    }

    /* package */
    static void handleMessage(RemoteMessage remoteMessage) {
        // A missing key yields null, which concatenation turns into the text null in both the
        // title and the tag.
        String messageText = getMessageValue(remoteMessage, "messageText");
        String flightId = getMessageValue(remoteMessage, "flightid");

        // The random suffix gives each notification its own tag, so a second message for flight
        // ABC posts a new notification, such as ABC_48213, instead of replacing the first.
        int rnd = new Random().nextInt(Integer.MAX_VALUE);
        String notificationId = flightId + "_" + rnd;

        String title = flightId + ": " + messageText;
        showNotification(title, notificationId);
    }

    private static String getMessageValue(RemoteMessage remoteMessage, String key) {
        String value = remoteMessage.getData().get(key);
        if (value != null) {
            try {
                // If decoding fails, the stack trace is printed and the still-encoded value is
                // returned.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }


    private static void showNotification(String message, final String notificationId) {
        final int contentReqCode = 0;
        Intent intent = new Intent(sAppContext, HomeScreen.class);
        // A distinct action per notification makes each intent unequal. Without it, the fixed
        // request code and FLAG_UPDATE_CURRENT would make every notification share one
        // PendingIntent.
        intent.setAction(HomeScreen.class.getCanonicalName() + "_" + notificationId);
        // Brings an existing HomeScreen to the front instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(sAppContext, contentReqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(sAppContext, CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setContentTitle(sAppContext.getText(R.string.application_name));
        notificationBuilder.setContentText(message);
        notificationBuilder.setTicker(message);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);

        Uri soundUri = Uri.parse("android.resource://" + sAppContext.getPackageName() + "/" + R.raw.singing_bowl_ios);
        notificationBuilder.setSound(soundUri);
        // Only lights come from the defaults; sound was set explicitly above.
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

        final int notificationTypeId = 0;
        NotificationManager notificationManager = (NotificationManager) sAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Notifications are keyed by the tag plus the fixed id 0, so the tag alone tells them
            // apart; any notification already posted under the same tag is cancelled before the
            // new one is posted.
            notificationManager.cancel(notificationId, notificationTypeId);
            notificationManager.notify(notificationId, notificationTypeId, notificationBuilder.build());
        }
    }
}
