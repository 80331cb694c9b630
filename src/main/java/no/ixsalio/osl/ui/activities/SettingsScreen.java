/*
 * Shows two switches bound to stored preferences: one turns my-flight notifications on and off,
 * the other sets a grace period for them. Each toggle writes its preference, then reloads the
 * saved flights and hands them to UpdateMyFlightNotificationTask so that existing notifications
 * follow the new settings.
 */
package no.ixsalio.osl.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.alexvasilkov.android.commons.utils.Views;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.tasks.UpdateMyFlightNotificationTask;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.utilities.TypefaceUtils;

/**
 * Settings screen
 */
public class SettingsScreen extends OslActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat mPushSwitch;
    private SwitchCompat mGraceSwitch;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen);
        TypefaceUtils.setTypefaces(this);

        setTitle(R.string.settings_title);
        showBackButton();

        mPushSwitch = Views.find(this, R.id.settings_push);
        mGraceSwitch = Views.find(this, R.id.settings_grace);

        // The switches take their initial state from the stored preferences before any listener is
        // attached, so opening the screen writes nothing and starts no update.
        mPushSwitch.setChecked(AppPreferences.isMyFlightNotificationsEnabled());
        mGraceSwitch.setChecked(AppPreferences.isMyFlightNotificationsGracePeriodEnabled());

        mPushSwitch.setOnCheckedChangeListener(this);
        mGraceSwitch.setOnCheckedChangeListener(this);
    }

    @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The two switches are told apart by identity against the stored switch references.
        if (mPushSwitch == button) {
            updatePushState(isChecked);
        } else if (mGraceSwitch == button) {
            updateGracePeriodState(isChecked);
        }
    }

    private void updatePushState(boolean isChecked) {
        AppPreferences.setMyFlightNotificationsEnabled(isChecked);
        updateNotificationsStateForAll();
    }

    private void updateGracePeriodState(boolean isChecked) {
        AppPreferences.setMyFlightNotificationsGracePeriodEnabled(isChecked);
        updateNotificationsStateForAll();
    }

    /**
     * Runs after either preference changes. The saved flights are read into a fresh list, and the
     * task is started only when at least one flight exists.
     */
    private void updateNotificationsStateForAll() {
        final List<FlightItem> flights = new ArrayList<>();
        DBDataManager.getSavedFlights(getContentResolver(), flights, 0);

        if (!flights.isEmpty()) {
            UpdateMyFlightNotificationTask.update(flights);
        }
    }

}
