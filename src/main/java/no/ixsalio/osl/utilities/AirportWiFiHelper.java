/*
 * Works out the device's Wi-Fi situation relative to one named airport network and reports it to a
 * listener as a State value. check first asks the Wi-Fi manager whether Wi-Fi is enabled and
 * associated. It then combines a distance test on the last network-based location with either a
 * scan-result lookup or a background TCP connect. Every state except CONNECTED and
 * CONNECTED_NO_ACCESS is delivered synchronously on the calling thread; those two arrive later
 * from PingTask's onPostExecute. The class holds no mutable state.
 */
package no.ixsalio.osl.utilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.annotation.WorkerThread;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import no.ixsalio.osl.ws.ServerSetting;

public class AirportWiFiHelper {
	/**
	 * Radius in metres, compared with the distance that Location.distanceBetween writes into its
	 * result array.
	 */
	private static final float AIRPORT_DISTANCE = 1000;
	private static final double AIRPORT_LAT = 60.193945;
	private static final double AIRPORT_LON = 11.099385;

	private static final String WIFI_NAME = "AIRPORT";
	/**
	 * WifiInfo.getSSID returns a UTF-8 SSID wrapped in double quotes, so the connected check uses
	 * this form, while scan results are compared with the bare WIFI_NAME.
	 */
	private static final String WIFI_NAME_QUOTED = "\"" + WIFI_NAME + "\"";

	private static final String TAG = "OSL.WIFI";

	private static final int PING_TIMEOUT = 2000;
	private static final int PING_PORT = 80;
	private static final String PING_HOST = "google.no";

	public enum State {
		DISABLED, NOT_AVAILABLE, AVAILABLE, CONNECTED_OTHER, CONNECTED_NO_ACCESS, CONNECTED;
	}

	public interface AirportWifiStateListener {
		void onAirportWifiStateChanged(State state);
	}

	private static class PingTask extends AsyncTask<Void, Void, Boolean> {
		private final WeakReference<AirportWifiStateListener> mListener;

		PingTask(AirportWifiStateListener listener) {
			// The listener is held weakly so a pending connect does not keep it reachable; if it
			// has been collected by the time the result arrives, nothing is reported.
			mListener = new WeakReference<>(listener);
		}

		void exec() {
			AndroidSupportHelper.executeInParallel(this, null);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return ping();
		}

		@Override
		protected void onPostExecute(Boolean reachable) {
			AirportWifiStateListener listener = mListener.get();
			if (listener == null)
				return;

			if (reachable)
				listener.onAirportWifiStateChanged(State.CONNECTED);
			else
				listener.onAirportWifiStateChanged(State.CONNECTED_NO_ACCESS);
		}
	}

	@RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
	public static void check(@NonNull Context context, @NonNull AirportWifiStateListener listener) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		if (!wifi.isWifiEnabled()) {
			listener.onAirportWifiStateChanged(State.DISABLED);
			return;
		}

		final WifiInfo wifiInfo = wifi.getConnectionInfo();

		//not connected
		if (wifiInfo == null || wifiInfo.getNetworkId() == -1) {
			// A missing last-known location counts as near, so with no fix the scan results alone
			// decide between AVAILABLE and NOT_AVAILABLE.
			if (checkLocation(context)) {
				if (checkWiFiNearby(wifi))
					listener.onAirportWifiStateChanged(State.AVAILABLE);
				else
					listener.onAirportWifiStateChanged(State.NOT_AVAILABLE);
			} else {
				listener.onAirportWifiStateChanged(State.NOT_AVAILABLE);
			}
			return;
		}

		//connected but not to Airport Wifi
		if (!WIFI_NAME_QUOTED.equals(wifiInfo.getSSID())) {
			listener.onAirportWifiStateChanged(State.CONNECTED_OTHER);
			return;
		}

		//connected to Airport Wifi
		if (checkLocation(context))
			new PingTask(listener).exec();
		else
			listener.onAirportWifiStateChanged(State.NOT_AVAILABLE);
	}

	private static boolean checkWiFiNearby(WifiManager wifi) {
		List<ScanResult> scanResults = wifi.getScanResults();

		if (scanResults != null) {
			for (ScanResult result : scanResults)
				if (WIFI_NAME.equals(result.SSID))
					return true;
		}

		return false;
	}

	/**
	 * getLastKnownLocation needs a location permission, which is why check carries the
	 * RequiresPermission annotation; without it the SecurityException reaches the caller of check.
	 */
	private static boolean checkLocation(Context context) throws SecurityException {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (lastLocation != null) {
			float[] distanceArr = new float[1];
			Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), AIRPORT_LAT, AIRPORT_LON, distanceArr);

			// For example, a fix 1500 m away gives 1500 < 1000, which is false, so the caller
			// reports NOT_AVAILABLE.
			return (distanceArr[0] < AIRPORT_DISTANCE);
		}

		return true;
	}

	@WorkerThread
	private static boolean ping() {
		Socket socket = null;
		try {
			socket = new Socket();
			SocketAddress socketAddress = ServerSetting.socketAddress(PING_HOST, PING_PORT);
			socket.connect(socketAddress, PING_TIMEOUT);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					//ignore
				}
			}
		}
	}
}
