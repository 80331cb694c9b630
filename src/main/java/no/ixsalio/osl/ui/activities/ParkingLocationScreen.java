/*
 * Shows the user's GPS position on a satellite map and lets them save it as their parking
 * location, along with the time and accuracy of the last saved spot. onCreate starts with an empty
 * ParkingLocation and prepares the MapView; the map arrives later in onMapReady, but only if Play
 * Services is available. Each fix delivered to onLocationReceived moves the camera, updates the
 * accuracy text and starts a GetParkingLocation load, which GetParkingListener turns into a
 * marker. The save button writes the current fix into parkingLocation and runs
 * SaveParkingLocation, whose listener redraws the marker. MapView lifecycle calls are forwarded
 * from the matching activity callbacks.
 */
package no.ixsalio.osl.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.ParkingLocation;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.backend.statics.StaticData;
import no.ixsalio.osl.backend.tasks.GetParkingLocation;
import no.ixsalio.osl.backend.tasks.SaveParkingLocation;
import no.ixsalio.osl.ui.activities.base.AbstractLocationActivity;
import no.ixsalio.osl.utilities.AppUtils;
import no.ixsalio.osl.utilities.PermissionUtils;
import no.ixsalio.osl.utilities.TypefaceUtils;

/**
 * Lint's location-permission check is switched off for the whole class; onMapReady and
 * updateLocation check PermissionUtils before they turn on the my-location layer.
 */
@SuppressLint("MissingPermission")
public class ParkingLocationScreen extends AbstractLocationActivity implements View.OnClickListener, OnMapReadyCallback {

	/**
	 * Zoom level passed to newLatLngZoom, both for the current fix and for the saved marker.
	 */
	private static final int ZOOM_DISTANCE = 19;
	/**
	 * Colour int for the span over the accuracy figure that sits between "##" tokens.
	 */
	private static final int ACCURACY_COLOR = -8075009;

	/**
	 * Null until onMapReady and stays null when Play Services is missing, so every map call is
	 * guarded by a null check.
	 */
	private GoogleMap map;
	private MapView mapView;

	private TextView topText;
	private TextView accuracyTxt;
	private TextView lastSavedTxt;
	/**
	 * Resolved once in onCreate and used by setSavedText to colour the tokenised part of the
	 * saved-position text.
	 */
	private int saveColor;

	private SaveParkingListener saveParkingListener;
	private GetParkingListener getParkingListener;

	/**
	 * Starts as an empty entity with manualSaved false, is replaced by whatever GetParkingListener
	 * loads, and is filled in by saveLocation before each save.
	 */
	private ParkingLocation parkingLocation;
	/**
	 * getDataTask holds the load task and saveDataTask the save task, so onDestroy can cancel
	 * both.
	 */
	private AsyncTask<String, Void, Integer> getDataTask;
	private AsyncTask<String, Void, Integer> saveDataTask;

	/**
	 * Read by the listener constructors, so it must be assigned before they are built.
	 */
	private Context context;
	/**
	 * Locale.US keeps the formatted save time independent of the device locale.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat(AppConstants.FULL_DATE_TIME_FORMAT, Locale.US);

	@Override
	protected boolean isMapActivity() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_location_screen);
		TypefaceUtils.setTypefaces(this);
		setTitle(R.string.position_by_GPS);
		showBackButton();

		// Must come before the listeners are created, since their constructors pass context to
		// super.
		context = this;
		parkingLocation = new ParkingLocation();
		parkingLocation.setManualSaved(false);

		saveColor = ContextCompat.getColor(this, R.color.default_highlight_1);

		widgetsInit(savedInstanceState);

		saveParkingListener = new SaveParkingListener();
		getParkingListener = new GetParkingListener();

		Drawable marker = ContextCompat.getDrawable(this, R.drawable.map_parking_current_selector);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

		// Placeholder texts shown until the first fix arrives and a saved position is loaded.
		topText.setText(R.string.acquiring);
		accuracyTxt.setVisibility(View.GONE);
		lastSavedTxt.setText(R.string.no_saved_position);
	}

	/**
	 * Formats the save time, inserts it and the accuracy into the string resource, then colours
	 * the text between "##" tokens; parkingLocation must already hold a save time, which holds
	 * after a save or a load.
	 */
	private void setSavedText() {
		CharSequence dateString = timeFormat.format(parkingLocation.getSaveTime().getTime());
		dateString = getString(R.string.last_position_saved, dateString, parkingLocation.getAccuracy());
		dateString = AppUtils.setSpanBetweenTokens(dateString, "##", new ForegroundColorSpan(saveColor));

		lastSavedTxt.setText(dateString);
	}

	/**
	 * Points the camera at the saved spot and replaces every map overlay with one marker; without
	 * a map only the text and currentPoint change.
	 */
	private void addParkingMarker() {
		setSavedText();

		currentPoint = new LatLng(parkingLocation.getLatitude(), parkingLocation.getLongitude());

		if (map != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPoint, ZOOM_DISTANCE));

			// Clearing first keeps a single saved-position marker on the map after repeated saves
			// or loads.
			map.clear();
			map.addMarker(new MarkerOptions()
					.position(new LatLng(parkingLocation.getLatitude(), parkingLocation.getLongitude()))
					.title(getString(R.string.your_saved_position)));
		}
	}

	/**
	 * mapView.onCreate gets the saved state before any other MapView call; getMapAsync runs only
	 * when Play Services is available, otherwise the map stays hidden and null.
	 */
	private void widgetsInit(Bundle savedState) {
		mapView = findViewById(R.id.mapview);
		mapView.onCreate(savedState);

		// Lets CameraUpdateFactory be used even before the map itself is ready.
		MapsInitializer.initialize(this);

		if (isGooglePlayServicesAvailable()) {
			mapView.getMapAsync(this);
		} else {
			mapView.setVisibility(View.INVISIBLE);
		}

		topText = findViewById(R.id.topText);
		accuracyTxt = findViewById(R.id.accuracyTxt);
		findViewById(R.id.getPositionBtn).setOnClickListener(this);
		findViewById(R.id.savePositionBtn).setOnClickListener(this);
		lastSavedTxt = findViewById(R.id.bottomText);
		lastSavedTxt.setText(getString(R.string.no_saved_position));
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		map.getUiSettings().setZoomControlsEnabled(true);

		if (PermissionUtils.hasLocationPermission(this)) {
			updateLocation();
		}
	}

	/**
	 * Returns true only for SUCCESS; otherwise shows the Play Services error dialog, which can be
	 * null for errors that offer no resolution.
	 */
	private boolean isGooglePlayServicesAvailable() {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int result = availability.isGooglePlayServicesAvailable(this);
		boolean success = result == ConnectionResult.SUCCESS;
		if (!success) {
			Dialog dialog = availability.getErrorDialog(this, result, 0);
			if (dialog != null) {
				dialog.show();
			}
		}
		return success;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each activity lifecycle call forwarded; this and the overrides below do
		// that.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onLocationReceived(Location location) {
		currentPoint = new LatLng(location.getLatitude(), location.getLongitude());

		if (map != null) {
			updateLocation();
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPoint, ZOOM_DISTANCE));
		}

		updateTextLocation(location);
	}

	private void updateTextLocation(Location location) {
		if (location != null) {
			accuracyTxt.setVisibility(View.VISIBLE);
			topText.setText(R.string.current_accuracy);

			// Ends the progress indicator that updateLocation turned on.
			showActionBarProgress(false);

			// Set accuracy text
			CharSequence text = getString(R.string.current_accuracy_data, location.getAccuracy(), getString(R.string.meters));

			ForegroundColorSpan colorSpan = new ForegroundColorSpan(ACCURACY_COLOR);
			accuracyTxt.setText(AppUtils.setSpanBetweenTokens(text, "##", colorSpan));

			// Runs a new load of the saved position on every fix; GetParkingListener handles the
			// result.
			getDataTask = new GetParkingLocation(parkingLocation, getParkingListener).executeTask();
		}
	}

	@Override
	protected void updateLocation() throws SecurityException {
		// Without the map or the permission there is no my-location layer to turn on yet.
		if (map != null && PermissionUtils.hasLocationPermission(this)) {
			map.setMyLocationEnabled(true);
		}
		showActionBarProgress(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.getPositionBtn) {
			topText.setText(R.string.acquiring);
			accuracyTxt.setVisibility(View.GONE);
			updateLocation();
		} else if (v.getId() == R.id.savePositionBtn) {
			if (currentLocation == null) {
				Toast.makeText(this, R.string.location_not_received_yet, Toast.LENGTH_SHORT).show();
			} else if (currentLocation.getAccuracy() < 50) {
				saveLocation();
			} else {
				// Ask user to agree for inaccurate position
				View layout = LayoutInflater.from(this).inflate(R.layout.any_popup_dialog, null);
				TextView msgTxt = layout.findViewById(R.id.messageTxt);
				msgTxt.setText(R.string.not_accurate_body);

				// One listener class serves both buttons; only BUTTON_POSITIVE saves, and cancel
				// does nothing.
				new AlertDialog.Builder(this).setView(layout).setPositiveButton(R.string.save, new SaveAnywayDialogListener())
						.setNegativeButton(R.string.cancel, new SaveAnywayDialogListener()).show();
			}
		}
	}

	private class SaveAnywayDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					saveLocation();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Needs currentLocation to be non-null, which both callers ensure; manual position 0, the "via
	 * map" area and manualSaved false mark this as a GPS save.
	 */
	private void saveLocation() {
		parkingLocation.setAccuracy(currentLocation.getAccuracy());
		parkingLocation.setLatitude(currentLocation.getLatitude());
		parkingLocation.setLongittude(currentLocation.getLongitude());
		parkingLocation.setManualPostition(0);
		parkingLocation.setManualArea(getString(R.string.via_map));
		parkingLocation.setManualSaved(false);
		// The current time becomes the save time that setSavedText shows.
		parkingLocation.setSaveTime(Calendar.getInstance());
		saveDataTask = new SaveParkingLocation(parkingLocation, saveParkingListener).executeTask();
	}

	private class SaveParkingListener extends AbstractUpdateListener<ParkingLocation> {

		SaveParkingListener() {
			super(context, null);
		}

		@Override
		public void showProgress(boolean show) {
			showActionBarProgress(show);
		}

		@Override
		public void updateData(ParkingLocation returnedObj) {
			FlurryLogger.log(FlurryLogger.PARKING_POSITION_SET, FlurryLogger.P_TYPE, FlurryLogger.V_GPS);
			addParkingMarker();
			setSavedText();
		}

		@Override
		public void errorHandle(Integer resultCode) {
			if (resultCode == StaticData.VALUE_DOESNT_EXIST) {
				lastSavedTxt.setText(R.string.no_saved_position);
			}
		}
	}

	private class GetParkingListener extends AbstractUpdateListener<ParkingLocation> {

		GetParkingListener() {
			super(context, null);
		}

		@Override
		public void showProgress(boolean show) {
			showActionBarProgress(show);
		}

		@Override
		public void updateData(ParkingLocation returnedObj) {
			parkingLocation = returnedObj;

			if (!parkingLocation.isManualSaved()) {
				addParkingMarker();
			}
		}

		@Override
		public void errorHandle(Integer resultCode) {
			if (resultCode == StaticData.VALUE_DOESNT_EXIST) {
				lastSavedTxt.setText(R.string.no_saved_position);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (getDataTask != null) {
			getDataTask.cancel(true);
		}

		if (saveDataTask != null) {
			saveDataTask.cancel(true);
		}
		mapView.onDestroy();
		super.onDestroy();
	}

}
