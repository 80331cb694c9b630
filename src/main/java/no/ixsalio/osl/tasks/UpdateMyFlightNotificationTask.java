/*
 * Batch form of the single-flight update: saves the pending notification state for a whole list of
 * flights in one database call and then starts FlightsNotificationsSynchronizer. The same enabled
 * flag and grace period apply to every flight. update reads both settings from AppPreferences when
 * it is called and runs the task with the application context.
 */
package no.ixsalio.osl.tasks;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import no.ixsalio.osl.OslApplication;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.data.DAO;

public class UpdateMyFlightNotificationTask extends DbAccessTask<Void> {

    private final List<FlightItem> mMyFlights;
    private final boolean mIsNotificationEnabled;
    private final int mGracePeriod;

    public static void update(List<FlightItem> myFlights) {
        boolean enabled = AppPreferences.isMyFlightNotificationsEnabled();
        int gracePeriod = AppPreferences.getMyFlightNotificationsGracePeriod();
        UpdateMyFlightNotificationTask sync = new UpdateMyFlightNotificationTask(
                OslApplication.getAppContext(), myFlights, enabled, gracePeriod);
        sync.exec();
    }

    public UpdateMyFlightNotificationTask(Context context, List<FlightItem> myFlights,
                                          boolean isNotificationEnabled, int gracePeriod) {
        super(context, null);
        // The parent passed above is null, so callbacks must not be skipped for it, or onSuccess
        // and its sync would not run.
        setSkipCallbacksIfParentIsNull(false);
        mMyFlights = myFlights;
        mIsNotificationEnabled = isNotificationEnabled;
        mGracePeriod = gracePeriod;
    }

    @Override
    protected void doBackgroundTask() throws IOException, SQLException {
        // Every flight in mMyFlights gets the same enabled flag and grace period.
        DAO.savePendingFlightNotificationStates(mMyFlights, mIsNotificationEnabled, mGracePeriod,
                getDbHelper());
    }

    @Override
    protected void onSuccess(Void parent) {
        super.onSuccess(parent);
        FlightsNotificationsSynchronizer.sync();
    }

}
