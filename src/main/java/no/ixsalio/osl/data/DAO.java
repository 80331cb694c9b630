/*
 * Reads and writes pending FlightNotificationState rows through the ORMLite DAO that DbHelper
 * supplies. Every public method is synchronized on the DAO class, so a read-then-write sequence
 * such as a save cannot interleave with another call to these methods. Saving a single flight
 * replaces any equal row. Saving a list rewrites the whole set: matching rows are recreated and
 * all other rows are kept but disabled. Batch writes go through insertRows, which turns every
 * failure into a SQLException.
 */
package no.ixsalio.osl.data;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.domain.FlightNotificationState;

/**
 * Class to work with saved objects
 */
public class DAO {
    /**
     * No instances are created; all access goes through the static methods.
     */
    private DAO() {}

    public synchronized static List<FlightNotificationState>
                    getPendingFlightNotificationStates(DbHelper helper) throws SQLException {
        return helper.getDao(FlightNotificationState.class).queryForAll();
    }

    public synchronized static void removePendingFlightNotificationStates(FlightNotificationState state,
                                                                          DbHelper helper) throws SQLException {
        helper.getDao(FlightNotificationState.class).delete(state);
    }

    public synchronized static void savePendingFlightNotificationState(FlightItem flight,
                                                                       boolean isNotificationEnabled,
                                                                       int gracePeriod, DbHelper helper) throws SQLException {
        // Duplicates are found by FlightNotificationState.equals, not by database id. Calling the
        // synchronized getter from here is allowed because Java monitors are reentrant.
        List<FlightNotificationState> currentStates = DAO.getPendingFlightNotificationStates(helper);

        FlightNotificationState newState = new FlightNotificationState(flight,
                isNotificationEnabled, gracePeriod);

        for (FlightNotificationState state : currentStates) {
            if (state.equals(newState))
                helper.getDao(FlightNotificationState.class).delete(state);
        }

        // Created after the deletes, so exactly one row equal to newState remains, carrying the
        // new enabled flag and grace period.
        helper.getDao(FlightNotificationState.class).create(newState);
    }

    public synchronized static void savePendingFlightNotificationStates(List<FlightItem> myFlights,
            boolean isNotificationEnabled, int gracePeriod, DbHelper helper) throws SQLException {
        List<FlightNotificationState> currentStates = DAO.getPendingFlightNotificationStates(helper);

        List<FlightNotificationState> statesToCreate = new ArrayList<>();
        List<FlightNotificationState> statesToDelete = new ArrayList<>();
        List<FlightNotificationState> statesToUpdate = new ArrayList<>();

        // A null list counts as empty: no new states are made, and every existing row ends up
        // disabled.
        if (myFlights != null) {
            for (FlightItem flight : myFlights)
                statesToCreate.add(new FlightNotificationState(flight, isNotificationEnabled, gracePeriod));
        }

        if (currentStates != null) {
            for (FlightNotificationState state : currentStates) {
                // Existing rows equal to a new state are deleted so the new one replaces them. For
                // example, stored rows for flights A and B with myFlights [B, C] delete B's row,
                // keep A with notifications disabled, then create B and C.
                if (statesToCreate.contains(state))
                    statesToDelete.add(state);
                else {
                    state.setNotificationEnabled(false);
                    statesToUpdate.add(state);
                }
            }
        }

        // Deletes run before the new states are written, so a replaced row and its replacement
        // never exist together.
        helper.getDao(FlightNotificationState.class).delete(statesToDelete);
        insertRows(FlightNotificationState.class, statesToUpdate, helper);
        insertRows(FlightNotificationState.class, statesToCreate, helper);
    }

    private static <T> void insertRows(Class<T> clazz, final List<T> list, DbHelper helper) throws SQLException {
        final Dao<T, ?> dao = helper.getDao(clazz);
        try {
            // callBatchTasks runs all the createOrUpdate calls as one batch. createOrUpdate
            // updates rows whose id already exists and inserts the rest, which is how the disabled
            // rows are saved in place.
            dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for(T obj: list) {
                        dao.createOrUpdate(obj);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // Any failure, including a checked exception from call, is rethrown as a SQLException
            // carrying only its message.
            throw new SQLException(e.getMessage());
        }
    }
}
