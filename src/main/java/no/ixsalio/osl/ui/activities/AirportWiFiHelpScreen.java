/*
 * Guides the user onto the airport Wi-Fi. It polls AirportWiFiHelper every two seconds and shows
 * or hides a settings button, a logon button and an online marker to match the reported state.
 * Polling needs location permission, which onCreate checks for. A grant in
 * onRequestPermissionsResult, or a permission already held in onResume, starts the loop; onPause
 * stops it, and a denial closes the screen. The logon button opens a web view whose URL carries
 * CALLBACK_URL.
 */
package no.ixsalio.osl.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.alexvasilkov.android.commons.utils.Views;

import no.ixsalio.osl.R;
import no.ixsalio.osl.ui.activities.base.BaseActivity;
import no.ixsalio.osl.utilities.AirportWiFiHelper;
import no.ixsalio.osl.utilities.PermissionUtils;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class AirportWiFiHelpScreen extends BaseActivity
        implements View.OnClickListener, AirportWiFiHelper.AirportWifiStateListener {

    /**
     * Put into the logon URL and also handed to WebViewScreen as the callback address.
     */
    private static final String CALLBACK_URL = "osl://close";
    private static final long UPDATE_INTERVAL = 2000;

    /**
     * Created while the activity is constructed, so it posts to that thread's looper, the same one
     * that touches the views.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mUpdateAction = new Runnable() {
        // Only posted once the location permission has been granted (onRequestPermissionsResult,
        // onResume).
        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            AirportWiFiHelper.check(AirportWiFiHelpScreen.this, AirportWiFiHelpScreen.this);
            // Reschedules itself, so the check repeats every UPDATE_INTERVAL until removeCallbacks
            // drops the pending run.
            mHandler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    private View mOnlineStatus;
    private View mSettingsButton;
    private View mLogonButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_help);

        TypefaceUtils.setTypefaces(this);

        setTitle(R.string.wifi_help_title);

        Toolbar toolbar = Views.find(this, R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBarNonNull().setDisplayHomeAsUpEnabled(true);

        mOnlineStatus = Views.find(this, R.id.wifi_help_online);
        mSettingsButton = Views.find(this, R.id.wifi_help_settings);
        mLogonButton = Views.find(this, R.id.wifi_help_logon);

        // With this request code, the answer to any permission request is handled in
        // onRequestPermissionsResult.
        PermissionUtils.checkLocationPermission(this, PermissionUtils.LOCATION_PERMISSION_REQUEST_CODE);

        mSettingsButton.setOnClickListener(this);
        mLogonButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the polling loop again after onPause stopped it; one loop at a time.
        if (PermissionUtils.hasLocationPermission(this)) {
            mHandler.removeCallbacks(mUpdateAction);
            mHandler.post(mUpdateAction);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling loop while paused; onResume posts it again.
        mHandler.removeCallbacks(mUpdateAction);
    }

    @Override
    public void onClick(View v) {
        if (v == mSettingsButton) {
            // Opens the system Wi-Fi settings screen.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (v == mLogonButton) {
            // CALLBACK_URL fills the placeholder in the logon URL string and is passed again to
            // WebViewScreen.
            String url = getString(R.string.wifi_help_logon_url, CALLBACK_URL);
            WebViewScreen.open(this, getString(R.string.wifi_help_title), url, CALLBACK_URL);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.LOCATION_PERMISSION_REQUEST_CODE: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // A grant starts the loop at once. If onResume later posts too, it first
                    // removes this pending run, so only one loop remains.
                    mHandler.post(mUpdateAction);
                } else {
                    // On denial, a short toast names the permission group of the first requested
                    // permission, and the screen closes because it cannot poll without it.
                    Toast.makeText(getApplicationContext(),
                            getResources().
                                    getString(R.string.no_permission,
                                            PermissionUtils.
                                                    getPermissionGroupLabel(this,permissions[0])),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            default: {
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onAirportWifiStateChanged(AirportWiFiHelper.State state) {
        // CONNECTED_NO_ACCESS and CONNECTED both mean the device is on the network, so the
        // settings button hides. Only CONNECTED shows the online marker and hides the logon
        // button. Any other state shows both buttons and leaves the marker invisible, which keeps
        // its space.
        boolean isFirstStepPassed = state == AirportWiFiHelper.State.CONNECTED_NO_ACCESS
                        || state == AirportWiFiHelper.State.CONNECTED;
        mSettingsButton.setVisibility(isFirstStepPassed ? View.GONE : View.VISIBLE);

        boolean isOnline = state == AirportWiFiHelper.State.CONNECTED;
        mOnlineStatus.setVisibility(isOnline ? View.VISIBLE : View.INVISIBLE);
        mLogonButton.setVisibility(isOnline ? View.GONE : View.VISIBLE);
    }

}
