/*
 * Creates and versions the app's SQLite schema through SQLiteOpenHelper. On first open every
 * CREATE statement in the table list runs. On upgrade, steps keyed to the stored version run in
 * ascending order, each only when the old version is below its threshold, so one upgrade can apply
 * several steps. Databases at version 59 or older go through MigrationFromDbVersion59, which
 * rebuilds the schema while carrying saved flights across. A downgrade drops all tables and
 * recreates them, losing stored rows.
 */
package no.ixsalio.osl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.data.Preferences;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, or onDowngrade if it is lowered, with
     * the stored and new numbers; each new step in onUpgrade should be guarded by the version that
     * introduces it.
     */
    public static final int DATABASE_VERSION = 68;
    private static final String DATABASE_NAME = "OSL_Infrastructure";

    /**
     * Each entry is a complete CREATE TABLE IF NOT EXISTS statement, run in array order by
     * onCreate; IF NOT EXISTS lets onCreate run again without error on tables that still exist.
     */
    private static final String[] TABLES = {
        // flights table
        "create table if not exists flights (" +
                "_id integer primary key autoincrement, " +
                "internal_id TEXT not null," +
                "flight_id TEXT not null," +
                "arr_dep TEXT not null," +
                "airline TEXT not null," +
                "check_in TEXT not null," +
                "schedule_date_time LONG not null," +
                "dest_airport_name TEXT not null," +
                "airport_code TEXT not null," +
                "gate TEXT not null," +
                "belt TEXT not null," +
                "is_future_flight INT not null," +
                "gate_status TEXT not null," +
                "belt_status TEXT not null," +
                "flight_status_code TEXT not null," +
                "flight_status TEXT not null," +
                "status_time TEXT not null" + ");",
        // airline_names table
        "create table if not exists airline_names (_id integer primary key autoincrement, " +
                "code TEXT not null," +
                "name TEXT not null" + ");",
        // airport_names table
        "create table if not exists airport_names (_id integer primary key autoincrement, " +
                "code TEXT not null," +
                "name TEXT not null" + ");",
        //belt_statuses
        "create table if not exists belt_statuses (_id integer primary key autoincrement, " +
                "code TEXT not null," +
                "beltStatusTextEn TEXT not null," +
                "beltStatusTextNo TEXT not null" + ");",
        //flight_statuses
        "create table if not exists flight_statuses (_id integer primary key autoincrement, " +
                "code TEXT not null," +
                "statusTextEn TEXT not null," +
                "statusTextNo TEXT not null" + ");",
        //gate_statuses
        "create table if not exists gate_statuses (_id integer primary key autoincrement, " +
                "code TEXT not null," +
                "gateStatusTextEn TEXT not null," +
                "gateStatusTextNo TEXT not null" + ");",
        // promotions table
        "create table if not exists promotions (_id integer primary key autoincrement, " +
                "promo_image TEXT not null," +
                "promo_title TEXT not null," +
                "promo_price TEXT not null," +
                "promo_niceprice TEXT not null," +
                "promo_description TEXT not null," +
                "promo_turned INT not null" + ");",
        //parking
        "create table if not exists parking_location (_id integer primary key autoincrement, " +
                "lat DOUBLE not null," +
                "longitude DOUBLE not null," +
                "save_time LONG not null," +
                "accuracy FLOAT not null," +
                "manual_saved INT not null," +
                "manual_pos INT not null," +
                "manual_area TEXT not null" + ");"

    };

    /**
     * Preferences is set up here, before SQLiteOpenHelper fires any create, upgrade or downgrade
     * callback, since those run only when the database is first opened; clearDatabase, reached
     * from those callbacks, writes through AppPreferences.
     */
    DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Preferences.create(context);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        for (final String createTableCall : TABLES) {
            db.execSQL(createTableCall);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion);

        // Databases at version 59 or older are rebuilt wholesale by the migration rather than
        // altered column by column.
        if (oldVersion <= 59) {
            MigrationFromDbVersion59.upgrade(this, db);
        }

        // Example: a database stored at version 65 runs this step, the next one and the duty_free
        // drop, while one at 67 runs only the drop. The empty-string default gives existing rows a
        // value for the new column.
        if (oldVersion < 66) {
            db.execSQL("ALTER TABLE flights ADD COLUMN flight_status_code TEXT DEFAULT '';");
        }

        if (oldVersion < 67) {
            db.execSQL("ALTER TABLE flights ADD COLUMN airport_code TEXT DEFAULT '';");
        }

        if (oldVersion < 68) {
            // IF EXISTS makes this step succeed even when the table was never created.
            db.execSQL("DROP TABLE IF EXISTS duty_free");
        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // No downgrade handled, just clear and recreate
        clearDatabase(db);
        onCreate(db);
    }

    /**
     * Clear (drop) all database tables
     */
    void clearDatabase(SQLiteDatabase db) {
        // Names come from DBDataProvider.TABLES, not from the CREATE statements above, so a table
        // is dropped only if it is listed there.
        for (String s : DBDataProvider.TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + s);
        }
        // Marks statuses as not saved, matching the now emptied database.
        AppPreferences.setStatusesSaved(false);
    }
}
