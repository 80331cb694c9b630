/*
 * Opens the app's SQLite database through ORMLite under a fixed name, at schema version 3. On a
 * fresh install, onCreate creates a table for each class in getTableClasses. On an older database,
 * onUpgrade either rebuilds everything or adds a column in place, depending on the starting
 * version. A SQLException in either step is logged and rethrown as a RuntimeException.
 */
package no.ixsalio.osl.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.ixsalio.osl.domain.FlightNotificationState;

/**
 * Class to manage database
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "no.ixsalio.osl";
    /**
     * Raising this makes onUpgrade run with the stored version as oldVersion, so a matching branch
     * for the new version belongs there.
     */
    private static final int DATABASE_VERSION = 3;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This single list of mapped classes feeds both creation and the pre-version-2 rebuild, so a
     * table added here is created in both paths.
     */
    private List<Class<?>> getTableClasses() {
        List<Class<?>> tablesClasses = new ArrayList<>();
        tablesClasses.add(FlightNotificationState.class);
        return tablesClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource conn) {
        try {
            for(Class<?> clazz: getTableClasses())
                TableUtils.createTable(conn, clazz);
        } catch (SQLException e) {
            Log.e(DbHelper.class.getSimpleName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource conn,
                          int oldVersion, int newVersion) {
        try {
            // Databases older than version 2 are dropped and rebuilt through onCreate, losing all
            // rows. Because of the else-if, that path skips the column addition and relies on
            // onCreate to build the current schema.
            if (oldVersion < 2) {
                List<Class<?>> tableClasses = new ArrayList<>(getTableClasses());
                // Drops run in the reverse of creation order; with a single table the order has no
                // effect.
                Collections.reverse(tableClasses);

                for (Class<?> clazz : tableClasses)
                    TableUtils.dropTable(conn, clazz, true);
                onCreate(db, conn);
            } else if (oldVersion < 3) {
                // Upgrades version 2 to 3 by adding the grace-period column, and existing rows get
                // 2 as its value.
                getDao(FlightNotificationState.class).executeRaw("ALTER TABLE flight_notification_state ADD COLUMN fns_grace_period NUMBER default 2;");
            }

        } catch (SQLException e) {
            Log.e(DbHelper.class.getSimpleName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }
}
