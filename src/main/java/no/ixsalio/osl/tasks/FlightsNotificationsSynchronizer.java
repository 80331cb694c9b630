/*
 * Sends locally stored pending flight notification states to the web service and deletes each from
 * the database once sent, only when FCM registration exists. Static flags coalesce requests: sync
 * during a run only marks one pending request, and onTaskEnded starts one more run for it.
 */
package no.ixsalio.osl.tasks;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import no.ixsalio.osl.OslApplication;
import no.ixsalio.osl.data.DAO;
import no.ixsalio.osl.domain.FlightNotificationState;
import no.ixsalio.osl.fcm.FCMUtils;
import no.ixsalio.osl.ws.WebServiceHelper;

public class FlightsNotificationsSynchronizer extends DbAccessTask<Void> {
  /**
   * True from startSyncTask until a run ends with no pending request.
   */
  private static boolean sIsSyncing;
  private static boolean sHasPendingRequest;
  
  public static void sync() {
    // Any number of calls during a run collapse into a single follow-up run.
    if (sIsSyncing) {
      sHasPendingRequest = true;
    } else {
      startSyncTask();
    }
  }
  
  private static void startSyncTask() {
    sIsSyncing = true;
    // Cleared before the task starts, so requests arriving during this run schedule another.
    sHasPendingRequest = false;
    
    new FlightsNotificationsSynchronizer(OslApplication.getAppContext()).exec();
  }
  
  public FlightsNotificationsSynchronizer(Context context) {
    super(context, null);
    
    // With no parent, callbacks must run for a null parent, or onTaskEnded would never reset the
    // flags.
    setSkipCallbacksIfParentIsNull(false);
  }

  @Override
  protected void doBackgroundTask() throws IOException, SQLException {
    if (FCMUtils.isRegistered()) {
      List<FlightNotificationState> pendingStates = DAO.getPendingFlightNotificationStates(getDbHelper());

      String pushToken = FCMUtils.getRegistrationId();
      String deviceId = OslApplication.getAndroidId();

      if (pendingStates != null) {
        for (FlightNotificationState state : pendingStates) {
          WebServiceHelper.get().updateFlightNotificationState(state, deviceId, pushToken);
          // A state is removed only after its update returns; an IOException ends the loop and
          // leaves the rest pending for the next sync.
          DAO.removePendingFlightNotificationStates(state, getDbHelper());
        }
      }
    }
  }
  
  @Override
  protected void onTaskEnded(Void parent) {
    super.onTaskEnded(parent);
    
    if (sHasPendingRequest) {
      // onTaskEnded follows success and error alike, so a failed run still lets the pending
      // request proceed.
      startSyncTask();
    } else {
      sIsSyncing = false;
    }
  }
}
