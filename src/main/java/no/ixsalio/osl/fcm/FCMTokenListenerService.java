/*
 * Runs when Firebase refreshes the instance token and starts a flight notification sync through
 * FCMUtils.
 */
package no.ixsalio.osl.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMTokenListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        FCMUtils.onRegistrationComplete();
    }

}
