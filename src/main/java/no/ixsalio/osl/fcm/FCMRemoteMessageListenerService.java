/*
 * Receives each incoming Firebase Cloud Messaging message and passes it to FCMUtils.handleMessage,
 * which relies on FCMUtils.init having stored a context.
 */
package no.ixsalio.osl.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMRemoteMessageListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        FCMUtils.handleMessage(remoteMessage);
    }

}
