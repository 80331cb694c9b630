/*
 * Carries the user's saved flights across the rebuild of a version 59 or older database. upgrade
 * first reads every my_flights entry and its matching flights row into in-memory old-format items.
 * It then has DatabaseHelper drop and recreate the tables, and finally converts each item to the
 * current FlightItem and saves it through DBDataManager. The read must come first, because
 * clearDatabase drops tables and onCreate rebuilds them in the new layout.
 */
package no.ixsalio.osl.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.backend.entity.FlightItem;

public class MigrationFromDbVersion59 {
    private static final String TAG = "MigrationFromDbV59";

    public static void upgrade(DatabaseHelper dbHelper, SQLiteDatabase db) {
        // get old my-flights
        List<FlightItemOld> oldMyFlights = getMyFlightsOld(db);

        // upgrade db
        dbHelper.clearDatabase(db);
        dbHelper.onCreate(db);

        // Saving writes into the freshly created tables, so it must follow onCreate.
        saveMyFlights(oldMyFlights, db);
    }

    /**
     * Works in two passes: it first collects the unique_id and schedule_date_time of each
     * my_flights row, then queries flights with both values for each entry. An entry with no
     * matching flight is dropped, and when several rows match only the first is kept. An empty
     * my_flights table gives an empty list.
     */
    private static List<FlightItemOld> getMyFlightsOld(final SQLiteDatabase db) throws SQLException {
        ArrayList<MyFlightItemOld> myFlights = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from my_flights", null);

        // moveToFirst is false for an empty result, which skips the loop; column indexes are
        // looked up once because they are the same for every row.
        if (cursor.moveToFirst()) {
            int sheduleCol = cursor.getColumnIndex("schedule_date_time");
            int uniqCol = cursor.getColumnIndex("unique_id");
            do {
                MyFlightItemOld myFlightItem = new MyFlightItemOld();
                myFlightItem.unique_id = cursor.getString(uniqCol);
                myFlightItem.schedule_date_time = cursor.getString(sheduleCol);
                Log.d(TAG, "found myFlight: " + myFlightItem.unique_id + " / " + myFlightItem.schedule_date_time);
                myFlights.add(myFlightItem);
            } while (cursor.moveToNext());
        }

        // Closed before the second pass reuses the variable for new cursors.
        cursor.close();

        ArrayList<FlightItemOld> flights = new ArrayList<>();
        // Both values must be equal for a flights row to match.
        final String where = "unique_id = ? AND schedule_date_time = ?";
        for (MyFlightItemOld myFlightItem : myFlights) {
            cursor = db.query("flights", null, where,
                    new String[]{
                            myFlightItem.unique_id,
                            myFlightItem.schedule_date_time
                    }, null, null, null);

            if (cursor.moveToFirst()) {
                final FlightItemOld flightItem = pullFlightMessage(cursor);
                Log.d(TAG, "found flight for myFlight: " + flightItem.flight_id + " / " + flightItem.scheduleDateTime + " / " + flightItem.arr_dep);
                flights.add(flightItem);
            }
            // Closed whether or not a row matched, so each pass of the loop releases its own
            // cursor.
            cursor.close();
        }

        return flights;
    }

    private static void saveMyFlights(List<FlightItemOld> myFlights, SQLiteDatabase db) {
        for (FlightItemOld itemOld : myFlights) {
            FlightItem item = convert(itemOld);
            Log.d(TAG, "Saving converted flight: " + item.getFlightId() + " / " + item.getScheduleDateTime() + " / " + item.getDirection());
            DBDataManager.saveAsMyFlight(db, item);
        }
    }

    /**
     * Copies the old fields into a new FlightItem. The future flag goes back to a boolean by
     * comparing its 0/1 form with 1; e.g. a stored is_future_flight of 2 became true, then 1, then
     * true again.
     */
    private static FlightItem convert(FlightItemOld flightOld) {
        FlightItem flight = new FlightItem();
        flight.setFlightId(flightOld.flight_id);
        flight.setDirectionCode(flightOld.arr_dep);
        flight.setAirlineName(flightOld.airline);
        flight.setCheckIn(flightOld.check_in);
        flight.setScheduleDateTimeExternal(flightOld.scheduleDateTime);
        flight.setAirportName(flightOld.dest_airport_name);
        flight.setGate(flightOld.gate);
        flight.setBelt(flightOld.belt);
        flight.setGateStatus(flightOld.gate_status);
        flight.setBeltStatus(flightOld.belt_status);
        flight.setStatusName(flightOld.flight_status);
        flight.setFutureFlight(flightOld.isIntFuture_flight() == 1);
        return flight;
    }

    /**
     * Reads one row by column name. flight_id, arr_dep, check_in, gate, belt and the airport name
     * take the raw cursor value, while airline and the three status setters keep their defaults
     * when the value is null or empty.
     */
    private static FlightItemOld pullFlightMessage(final Cursor messageCursor) {
        final FlightItemOld currentMessage = new FlightItemOld();
        currentMessage.flight_id = getString(messageCursor, "flight_id");
        currentMessage.arr_dep = getString(messageCursor, "arr_dep");
        currentMessage.setAirline(getString(messageCursor, "airline"));
        currentMessage.check_in = getString(messageCursor, "check_in");
        currentMessage.setScheduleDateTime(getString(messageCursor, "schedule_date_time"));
        currentMessage.dest_airport_name = getString(messageCursor, "dest_airport_name");
        currentMessage.gate = getString(messageCursor, "gate");
        currentMessage.belt = getString(messageCursor, "belt");
        currentMessage.setGateStatus(getString(messageCursor, "gate_status"));
        currentMessage.setBeltStatus(getString(messageCursor, "belt_status"));
        currentMessage.setFlightStatus(getString(messageCursor, "flight_status"));
        currentMessage.setFuture_flight(getInt(messageCursor, "is_future_flight"));

        return currentMessage;
    }

    private static String getString(final Cursor cursor, final String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    private static int getInt(final Cursor cursor, final String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    /**
     * Defaults survive whenever a setter rejects its input: gate and belt statuses stay "-" for a
     * null or empty value, and flight status and airline stay empty.
     */
    private static class FlightItemOld {
        public String airline = "";
        public String flight_id = "";
        private String scheduleDateTime = "";
        public String arr_dep = "";
        public String dest_airport_name = "";
        public String gate = "";
        public String belt = "";
        private String belt_status = "-";
        private String gate_status = "-";
        private String flight_status = "";
        public String check_in = "";
        private boolean future_flight = false;

        public void setFuture_flight(int is_futureFlight) {
            // Any positive stored value counts as a future flight, and zero or a negative value
            // does not.
            this.future_flight =  is_futureFlight > 0;
        }

        public void setAirline(String airline) {
            if (airline != null && !airline.equals(""))
                this.airline = airline;
        }

        public void setScheduleDateTime(String schedule_datetime) {
            this.scheduleDateTime = schedule_datetime;
        }

        public int isIntFuture_flight() {
            return future_flight ? 1:0;
        }

        public void setFlightStatus(String status_code) {
            if (status_code != null && !status_code.equals("")) {
                this.flight_status = status_code;
            }
        }

        public void setGateStatus(String gate_status) {
            if (gate_status != null && !gate_status.equals("")) {
                this.gate_status = gate_status;
            }
        }

        public void setBeltStatus(String belt_status) {
            if (belt_status != null && !belt_status.equals("")) {
                this.belt_status = belt_status;
            }
        }
    }

    /**
     * Holds only the two key values needed to find the matching flights row.
     */
    private static class MyFlightItemOld {
        public String unique_id = "";
        public String schedule_date_time = "";
    }
}
