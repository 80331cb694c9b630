package no.ixsalio.osl.backend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Date;

import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.backend.tasks.LoadStatusesTask;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.utilities.AppUtils;

/**
 * Service that refreshes status descriptions when they are outdated
 */
public class GetNameDescriptionsService extends Service {

	// constants
	private static final long UPDATE_INTERVAL = 30L * 24 * 60 * 60 * 1000;  // once a month

	// fields
	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (AppUtils.isNetworkAvailable(this)) {
			checkDateAndUpdateDescriptions();
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * Checks if status and description data is up to date. If not, starts a task for data update
	 */
	private void checkDateAndUpdateDescriptions() {
		Date lastTimeUpdate = AppPreferences.getDescriptionsUpdateLastDate();
		if (lastTimeUpdate != null && lastTimeUpdate.getTime() + UPDATE_INTERVAL >= System.currentTimeMillis()) {
			Log.d("TEST", "descriptions up to date");
		} else {
			Log.d("TEST", "updating descriptions...");
			// Outdated texts are fetched again, not read back from the database
			AppPreferences.setStatusesSaved(false);
			LoadStatusesUpdateListener updListener = new LoadStatusesUpdateListener();
			new LoadStatusesTask(updListener).executeTask();
			AppPreferences.setUserSawAirportMessage(false);
		}
	}

	/**
	 * Handler of update request answer
	 */
	private class LoadStatusesUpdateListener extends AbstractUpdateListener<Void> {
		public LoadStatusesUpdateListener() {
			super(context, null);
		}
	}

}
