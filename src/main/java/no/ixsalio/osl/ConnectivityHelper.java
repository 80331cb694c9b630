package no.ixsalio.osl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the device loses its network connection and when it has one again. One
 * receiver of the connectivity broadcast, on the application context, serves all listeners; they
 * hear only changes, not the state found when the first one was added.
 */
public class ConnectivityHelper {

	public interface ConnectivityListener {
		void onConnectionLost();

		void onConnectionEstablished();
	}

	private static final List<ConnectivityListener> sListeners = new CopyOnWriteArrayList<ConnectivityListener>();
	private static BroadcastReceiver sReceiver;
	private static boolean sConnected;

	public static synchronized void addListener(Context context, ConnectivityListener listener) {
		sListeners.add(listener);

		if (sReceiver == null) {
			final Context appContext = context.getApplicationContext();
			sConnected = isConnected(appContext);
			sReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onConnectivityChanged(isConnected(appContext));
				}
			};
			appContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private static void onConnectivityChanged(boolean connected) {
		if (connected == sConnected) return;
		sConnected = connected;

		for (ConnectivityListener listener : sListeners) {
			if (connected) {
				listener.onConnectionEstablished();
			} else {
				listener.onConnectionLost();
			}
		}
	}

	private static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
