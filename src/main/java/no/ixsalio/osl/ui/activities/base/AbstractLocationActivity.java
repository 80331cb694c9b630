/*
 * Gives subclasses a stream of location fixes from the fused location provider. A Google API
 * client connects in onStart, and on connection the location permission is checked. Once the
 * permission is granted, the last known location is delivered, balanced-power updates every 5
 * seconds are requested, and the subclass's updateLocation runs. Each fix goes through
 * onLocationChanged to onLocationReceived, or a toast shows when no fix is known. onStop removes
 * the updates if they were requested and then disconnects.
 */
package no.ixsalio.osl.ui.activities.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import no.ixsalio.osl.R;
import no.ixsalio.osl.utilities.PermissionUtils;

public abstract class AbstractLocationActivity extends FakeMapActivity
        implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    private static final long LOCATION_UPDATE_INTERVAL = 5000;

    private GoogleApiClient googleApiClient;
    /**
     * Set once updates are requested, so onStop removes only updates that exist; clearing it there
     * keeps a later stop from removing them twice.
     */
    protected boolean locationInitiated;
    /**
     * Public and overwritten on each fix, including with null when no fix is known.
     */
    public Location currentLocation;
    public LatLng currentPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Updates are removed before disconnecting because the removal call goes through the
        // client.
        if (locationInitiated) {
            locationInitiated = false;
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        PermissionUtils.checkLocationPermission(this, PermissionUtils.LOCATION_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        if (currentLocation != null) {
            onLocationReceived(location);
        } else {
            Toast.makeText(this, R.string.map_loc_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run only with the client connected and the permission granted; a SecurityException
     * signals a missing permission. The last known location is delivered first, so subclasses get
     * a value before the first periodic update.
     */
    private void onGoogleApiClientConnected() throws SecurityException {
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        onLocationChanged(location);

        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(LOCATION_UPDATE_INTERVAL);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);

        locationInitiated = true;
    }

    /**
     * The dialog can't be cancelled, so the user must pick a button, and both buttons end the
     * activity.
     */
    private void showPermissionDialog(String permissionGroupName) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.warning)
                .setMessage(getResources().getString(R.string.no_permission, permissionGroupName))
                .setPositiveButton(R.string.settings, new PermissionDialogListener())
                .setNegativeButton(android.R.string.cancel, new PermissionDialogListener())
                .show();
    }

    private class PermissionDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The positive button first opens the system settings page for this app's package,
            // where the permission can be granted, and then finishes.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
            }
            finish();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.LOCATION_PERMISSION_REQUEST_CODE: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    onGoogleApiClientConnected();
                    updateLocation();
                } else {
                    showPermissionDialog(PermissionUtils.getPermissionGroupLabel(this, permissions[0]));
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected abstract void updateLocation() throws SecurityException;

    protected abstract void onLocationReceived(Location location);

}
