/*
 * Refreshes a single flight. If the flight is already among the saved flights, DATA_EXIST is
 * returned at once with no network call. Otherwise the flight is fetched through the inherited
 * parseMyFlightFromXml, which saves it unless it is stale. A stale flight is deleted and
 * VALUE_DOESNT_EXIST is returned; a successful fetch returns 0 and a failure returns -1.
 */
package no.ixsalio.osl.backend.tasks;

import android.util.Log;

import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;
import no.ixsalio.osl.backend.statics.StaticData;
import no.ixsalio.osl.db.DBDataManager;

/**
 * Updates one flight data and remove if it not more valid
 */
public class UpdateFutureFlight extends UpdateFlightStatuses {

    public UpdateFutureFlight(TaskUpdateInterface<FlightItem> taskFace, FlightItem flightItem) {
        super(taskFace);
        this.item = flightItem;
    }

    @Override
    protected Integer doTheTask(Void... items) {
        result = StaticData.VALUE_DOESNT_EXIST; //by default do not exists
        if (DBDataManager.isInMyFlights(contentResolver, item)) {
            return StaticData.DATA_EXIST; //exists
        }

        boolean emptyMsgDetected = false;
        try {
            String url = "http://203.0.113.137:8060/XmlFeedAtTheAirport.asp?airport=OSL&flightID=" +
                    item.getFlightId() +
                    "&ScheduleDate=" + item.getScheduleDateTimeExternal() +
                    "&direction=" + item.getDirection().code;

            result = parseMyFlightFromXml(url, item);
            if (result == -1) {
                return result;
            }
            if (result == StaticData.DATA_EXIST) {
                return result;
            }

            if (result == StaticData.VALUE_DOESNT_EXIST) {
                emptyMsgDetected = true;
                removeList.add(item);
            }
        } catch (Exception e) {
            // An exception while building the request ends with 0, because nothing was queued for
            // removal.
            e.printStackTrace();
        }

        return removeEmptyMessages(emptyMsgDetected);
    }

    @Override
    protected int removeEmptyMessages(boolean emptyMsgDetected) {
        int removeResult;
        if (emptyMsgDetected) {
            //remove any outdated
            for (FlightItem flightItem : removeList) {
                Log.d(TAG, "removing flight ");
                DBDataManager.removeFlight(contentResolver, flightItem);
            }
            removeResult = StaticData.VALUE_DOESNT_EXIST;
        } else {
            removeResult = 0;
        }

        return removeResult;
    }
}
