/*
 * Receives callbacks from the GCM client library and forwards them to GCMUtils: each incoming
 * message becomes a notification, and a finished registration starts a flight notification sync.
 * Unregistration and errors are only logged.
 */
package no.ixsalio.osl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// The sender ID given to the base class is the same one GCMUtils.enable registers with.
		super(GCMUtils.SENDER_ID);
	}

	@Override
	protected void onMessage(Context context, Intent data) {
		Log.d(GCMUtils.TAG, "GCM onMessage = " + data);
		GCMUtils.handleMessage(data);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(GCMUtils.TAG, "GCM onRegistered = " + registrationId);
		GCMUtils.onRegistrationComplete();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(GCMUtils.TAG, "GCM onUnregistered = " + registrationId);
	}

	@Override
	protected void onError(Context context, String error) {
		Log.d(GCMUtils.TAG, "GCM error: " + error);

	}

}
