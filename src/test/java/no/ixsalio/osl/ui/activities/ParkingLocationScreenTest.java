/*
 * Tests for the car-position screen, reached from the parking screen's position tab. `locate`
 * feeds a location through Robolectric's LocationManager shadow, and `markers` reads the map's
 * markers by reflection into comparable text. After each action, `ParkingScreenTest.settle` lets
 * background work finish. Saving a position less accurate than 50 m asks for confirmation first,
 * and a reopened screen shows the last saved position.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;

@RunWith(RobolectricTestRunner.class)
public class ParkingLocationScreenTest {

	/** A location reaches the platform (the Play services stand-in hands it on). */
	private static void locate(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}

	/** Opens the position screen from the parking screen's position tab. */
	private static ParkingLocationScreen open(ParkingScreen parking) {
		// The indicator's first child holds the tabs; child 1 is the position tab. Its GPS button
		// then starts the screen, which `Screens.next` returns.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) parking.findViewById(R.id.viewpager_indicator)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		parking.findViewById(R.id.positionGPSBtn).performClick();
		ParkingLocationScreen screen = (ParkingLocationScreen) Screens.next(parking);
		ParkingScreenTest.settle();
		return screen;
	}

	/** The markers on the screen's map: "title@latitude,longitude". */
	private static String markers(ParkingLocationScreen screen) {
		MapView mapView = screen.findViewById(R.id.mapview);
		// Reads the private fields "map" and "markers", then each marker's "position" and "title".
		// These names must match the map classes the tests run with.
		List<Object> markers = ReflectionHelpers.getField(ReflectionHelpers.getField(mapView, "map"), "markers");
		StringBuilder text = new StringBuilder();
		for (Object marker : markers) {
			LatLng position = ReflectionHelpers.getField(marker, "position");
			text.append(ReflectionHelpers.<String>getField(marker, "title")).append('@')
					.append(position.latitude).append(',').append(position.longitude).append(' ');
		}
		// `trim` drops the trailing space; with no markers the result is "".
		return text.toString().trim();
	}

	private static String text(ParkingLocationScreen screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void savesTheLocatedPositionAndDrawsItOnTheMap() {
		// Permissions are granted and a location is set before the screen opens, so its first
		// reading is this 12 m fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		locate(60.1939, 11.1004, 12);
		ParkingScreen parking = ParkingScreenTest.open();
		ParkingLocationScreen screen = open(parking);

		assertEquals(View.VISIBLE, screen.findViewById(R.id.accuracyTxt).getVisibility());
		assertEquals("Current accuracy", text(screen, R.id.topText));
		assertEquals("Within 12 meters", text(screen, R.id.accuracyTxt));
		assertEquals("No position saved", text(screen, R.id.bottomText));
		assertEquals("", markers(screen));

		screen.findViewById(R.id.savePositionBtn).performClick();
		ParkingScreenTest.settle();
		assertTrue(text(screen, R.id.bottomText), text(screen, R.id.bottomText)
				.matches("Position saved \\d\\d\\.\\d\\d\\.\\d{4}, \\d\\d:\\d\\d \\(within 12 m\\)"));
		assertEquals("Your car@60.1939,11.1004", markers(screen));

		// coarser than 50 m: asked first; cancel keeps the saved one, save replaces it
		locate(60.1950, 11.0990, 80);
		ParkingScreenTest.settle();
		assertEquals("Within 80 meters", text(screen, R.id.accuracyTxt));
		screen.findViewById(R.id.savePositionBtn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your position is not accurate yet. Save it anyway?",
				((TextView) ask.findViewById(R.id.messageTxt)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ParkingScreenTest.settle();
		assertEquals("Your car@60.1939,11.1004", markers(screen));
		screen.findViewById(R.id.savePositionBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ParkingScreenTest.settle();
		// The double 60.1950 prints as 60.195, and 11.0990 as 11.099, so the marker text shows the
		// replaced position.
		assertEquals("Your car@60.195,11.099", markers(screen));

		// A new position screen from the same parking screen shows the last saved position and its
		// 80 m accuracy.
		ParkingLocationScreen again = open(parking);
		assertEquals("Your car@60.195,11.099", markers(again));
		assertTrue(text(again, R.id.bottomText).endsWith("(within 80 m)"));
	}

	@Test
	public void getPositionBeforeTheMapIsReadyKeepsFinding() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		// Only `create()` runs, so the screen is never started or resumed. Pressing get-position
		// at that point still shows the finding text.
		ParkingLocationScreen screen = Robolectric.buildActivity(ParkingLocationScreen.class).create().get();
		screen.findViewById(R.id.getPositionBtn).performClick();
		assertEquals("Finding your position…", text(screen, R.id.topText));
	}
}
