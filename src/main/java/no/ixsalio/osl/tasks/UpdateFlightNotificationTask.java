/*
 * Stores the wanted notification state of one flight in the database as pending, then starts
 * FlightsNotificationsSynchronizer once the save has succeeded. The static update overloads fill
 * in the enabled flag and the grace period from AppPreferences and run the task with the
 * application context.
 */
package no.ixsalio.osl.tasks;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;

import no.ixsalio.osl.OslApplication;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.data.DAO;

public class UpdateFlightNotificationTask extends DbAccessTask<Void> {

    private final FlightItem mFlightItem;
    private final boolean mIsEnabled;
    private final int mGracePeriod;

    public static void update(FlightItem flight, boolean enabled) {
        // The grace period is read when update is called, not when the task runs.
        int gracePeriod = AppPreferences.getMyFlightNotificationsGracePeriod();
        UpdateFlightNotificationTask sync = new UpdateFlightNotificationTask(
                OslApplication.getAppContext(), flight, enabled, gracePeriod);
        sync.exec();
    }

    public static void update(FlightItem flight) {
        // When no flag is given, the enabled flag comes from the stored preference.
        boolean enabled = AppPreferences.isMyFlightNotificationsEnabled();
        update(flight, enabled);
    }

    public UpdateFlightNotificationTask(
            Context context, FlightItem flight, boolean enabled, int gracePeriod) {
        super(context, null);
        // No parent is passed above, so callbacks are set not to be skipped for a null parent;
        // this keeps onSuccess, and the sync in it, running.
        setSkipCallbacksIfParentIsNull(false);
        mFlightItem = flight;
        mIsEnabled = enabled;
        mGracePeriod = gracePeriod;
    }

    @Override
    protected void doBackgroundTask() throws IOException, SQLException {
        DAO.savePendingFlightNotificationState(mFlightItem, mIsEnabled, mGracePeriod,
                getDbHelper());
    }

    @Override
    protected void onSuccess(Void parent) {
        super.onSuccess(parent);
        // The sync starts only after the pending state was saved without error.
        FlightsNotificationsSynchronizer.sync();
    }

}
