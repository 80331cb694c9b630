/*
 * Drives AirportWiFiHelper and its help screen through shadowed Wi-Fi, location and network
 * access. Each test starts with Wi-Fi on, location permissions granted, one scan result named
 * AIRPORT and no connection. connectTo switches the connected network, and noAccess points the
 * osl.server property at a closed port so that the ping fails. One test follows the help screen's
 * settings, logon and online steps across pause and resume, and the other calls check() after each
 * change and reads the first state reported.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.utilities.AirportWiFiHelper;
import no.ixsalio.osl.utilities.AirportWiFiHelper.State;

/**
 * The Wi-Fi state comes from the WifiManager and LocationManager shadows; the check's "ping"
 * reaches the replacement server through the setting, or a closed port when the network has no
 * access yet.
 */
@RunWith(RobolectricTestRunner.class)
public class AirportWiFiHelpScreenTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	private final LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * Setup names this scan result AIRPORT, and the last test puts it back after clearing the scan
	 * list.
	 */
	private final ScanResult airport = new ScanResult();

	@Before
	public void airportWithWifiOn() {
		// Sends the ping to the test server. noAccess overrides this property later.
		System.setProperty("osl.server", Screens.server().url());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		wifi.setWifiEnabled(true);
		airport.SSID = "AIRPORT";
		shadowOf(wifi).setScanResults(Collections.singletonList(airport));
		connectTo(null);
	}

	@After
	public void serverBack() {
		// System properties last for the whole JVM, so the closed port that noAccess leaves behind
		// is replaced before the next test.
		System.setProperty("osl.server", Screens.server().url());
	}

	private void connectTo(String ssid) {
		// A WifiInfo with nothing set counts as no connection (the state test gets AVAILABLE with
		// it). An SSID and a network id are set only when a network name is given.
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setNetworkId(7);
		}
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Points the setting at a port where nothing listens, so the ping finds no way out. */
	private static void noAccess() throws IOException {
		// Port 0 gets a free port from the OS. The socket closes at the end of the try, so nothing
		// listens on that port afterwards.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("osl.server", "http://127.0.0.1:" + closed.getLocalPort());
		}
	}

	private State check() {
		List<State> heard = new ArrayList<>();
		AirportWiFiHelper.AirportWifiStateListener listener = heard::add;
		AirportWiFiHelper.check(context, listener);
		// The listener is called later, not during check(). The helper waits up to 5000 ms and
		// returns only the first state heard.
		assertTrue(Screens.idleUntil(() -> !heard.isEmpty(), 5000));
		return heard.get(0);
	}

	@Test
	public void wifiHelpGoesFromSettingsToLogonToOnline() throws IOException {
		ActivityController<AirportWiFiHelpScreen> controller = Robolectric.buildActivity(AirportWiFiHelpScreen.class).setup();
		AirportWiFiHelpScreen screen = controller.get();
		View settings = screen.findViewById(R.id.wifi_help_settings);
		View logon = screen.findViewById(R.id.wifi_help_logon);
		View online = screen.findViewById(R.id.wifi_help_online);
		settings.performClick();
		// The first step opens the system Wi-Fi settings.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

		// back from the settings, on the airport's network that wants a logon
		controller.pause();
		connectTo("AIRPORT");
		noAccess();
		// Resuming runs the check again. On AIRPORT with no way out, the screen hides the settings
		// step and shows the logon step.
		controller.resume();
		assertTrue(Screens.idleUntil(() -> settings.getVisibility() == View.GONE && logon.getVisibility() == View.VISIBLE, 10000));
		// The online step is INVISIBLE at this point, not GONE.
		assertEquals(View.INVISIBLE, online.getVisibility());

		logon.performClick();
		controller.pause();
		WebViewScreen page = (WebViewScreen) Screens.next(screen);
		WebView web = page.findViewById(R.id.web_view);
		assertEquals("https://www.avinor.no/wifi/osl/logon?returnUrl=osl://close", shadowOf(web).getLastLoadedUrl());
		// the logon page, once done, goes to the close address
		System.setProperty("osl.server", Screens.server().url());
		// Passing the close address to the client's onPageStarted finishes the web screen. The
		// property was restored just before, so the next check reaches the server.
		shadowOf(web).getWebViewClient().onPageStarted(web, "osl://close", null);
		assertTrue(page.isFinishing());

		controller.resume();
		// After the web screen closes, the check on resume reaches the server and the screen swaps
		// logon for online.
		assertTrue(Screens.idleUntil(() -> online.getVisibility() == View.VISIBLE && logon.getVisibility() == View.GONE, 10000));
	}

	@Test
	public void wifiStatesFollowTheNetworkTheLocationAndThePing() throws IOException {
		wifi.setWifiEnabled(false);
		// With Wi-Fi off, the state is DISABLED.
		assertEquals(State.DISABLED, check());
		wifi.setWifiEnabled(true);
		// When Wi-Fi is on and AIRPORT is in the scan but not connected, the state is AVAILABLE.
		// With no scan results it becomes NOT_AVAILABLE.
		assertEquals(State.AVAILABLE, check());
		shadowOf(wifi).setScanResults(Collections.emptyList());
		assertEquals(State.NOT_AVAILABLE, check());

		connectTo("Cafe");
		// A connection under another SSID gives CONNECTED_OTHER. On AIRPORT it is CONNECTED when
		// the ping gets through, and CONNECTED_NO_ACCESS with the closed port.
		assertEquals(State.CONNECTED_OTHER, check());
		connectTo("AIRPORT");
		assertEquals(State.CONNECTED, check());
		noAccess();
		assertEquals(State.CONNECTED_NO_ACCESS, check());

		Location city = new Location(LocationManager.NETWORK_PROVIDER);
		city.setLatitude(59.9139);
		city.setLongitude(10.7522);
		shadowOf(location).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, city);
		// Once this network location is the last known one, the state is NOT_AVAILABLE, both while
		// connected to AIRPORT and when AIRPORT is only scanned.
		assertEquals(State.NOT_AVAILABLE, check());
		connectTo(null);
		shadowOf(wifi).setScanResults(Collections.singletonList(airport));
		assertEquals(State.NOT_AVAILABLE, check());
	}
}
