/*
 * Holds the SQL schema and content URIs for a local SQLite store of flights, lookup tables for
 * airline, airport and status texts, promotions and parking data. Each table gets a name constant,
 * column-name constants, a content URI made by appending the table name to one shared base, and an
 * integer code. Most tables also get a CREATE statement, assembled by string concatenation from
 * the private fragments at the top. The CREATE strings and any code that reads or writes rows use
 * the same column constants, so renaming one changes both at once.
 */
package no.ixsalio.osl.db;

import android.net.Uri;

public class DBConstants {
	/**
	 * Each type fragment starts with a space so it can follow a column name directly. SQLite
	 * derives column affinity from the type name: INT gives integer affinity, DOUBLE and FLOAT
	 * give real, and LONG, which matches none of the rules, gives numeric affinity. Every column
	 * built from these fragments is NOT NULL, so an insert that leaves one out fails.
	 */
	private static final String _TEXT_NOT_NULL = " TEXT not null";
	private static final String _INT_NOT_NULL = " INT not null";
	private static final String _DOUBLE_NOT_NULL = " DOUBLE not null";
	private static final String _FLOAT_NOT_NULL = " FLOAT not null";
	private static final String _LONG_NOT_NULL = " LONG not null";
	
	/**
	 * Only the last column of each CREATE statement is followed by _CLOSE instead of _COMMA. A
	 * comma before the closing parenthesis would make the statement invalid SQL.
	 */
	private static final String _COMMA = ",";
    private static final String _CLOSE = ");";
    /**
     * Opens the column list and defines the _id key, then ends in ", " so the first table-specific
     * column can be appended right after. The key name written here must stay equal to _ID below.
     */
    private static final String ID_INTEGER_PRIMARY_KEY_AUTOINCREMENT = " (_id integer primary key autoincrement, ";
    /**
     * With "if not exists", running a statement on a database that already has the table does
     * nothing. A column added here therefore does not reach an existing table through this
     * statement alone.
     */
    private static final String CREATE_TABLE_IF_NOT_EXISTS = "create table if not exists ";

	
	public static final String PROVIDER_NAME="com.apphuset.osl.infrastructure_provider";
	public static final String CONTENT="content://";
	public static final String CONTENT_PROVIDER_NAME=CONTENT+PROVIDER_NAME+"/";
    
	/***********************
	 * DATABASE
	 ***********************/
    static final String FLIGHTS_TABLE="flights";
	/**
	 * Used by both the airline and airport name tables. CODE also appears in the three status
	 * tables.
	 */
	public static final String CODE="code";
	public static final String NAME="name";

    public static final String _ID="_id";
    public static final String INTERNAL_ID="internal_id";
    public static final String FLIGHT_ID="flight_id";
    public static final String ARR_DEP="arr_dep";
    public static final String AIRLINE="airline";
    public static final String CHECK_IN="check_in";
    /**
     * Declared LONG (numeric affinity), while STATUS_TIME is declared TEXT, so the two times are
     * not stored the same way.
     */
    public static final String SCHEDULE_DATE_TIME="schedule_date_time";
    public static final String DEST_AIRPORT_NAME="dest_airport_name";
    public static final String AIRPORT_CODE="airport_code";
    public static final String GATE="gate";
    public static final String BELT="belt";
    public static final String IS_FUTURE_FLIGHT="is_future_flight";		//0 = false og 1 = true
    public static final String GATE_STATUS="gate_status";
    public static final String BELT_STATUS="belt_status";
    public static final String FLIGHT_STATUS_CODE="flight_status_code";
    public static final String FLIGHT_STATUS="flight_status";
    public static final String STATUS_TIME="status_time";

    /**
     * Expands to "create table if not exists flights (_id integer primary key autoincrement,
     * internal_id TEXT not null,flight_id TEXT not null, ... ,status_time TEXT not null);" with
     * sixteen columns after _id. The comma fragment adds no space.
     */
    static final String FLIGHTS_TABLE_CREATE =
		CREATE_TABLE_IF_NOT_EXISTS+FLIGHTS_TABLE+ID_INTEGER_PRIMARY_KEY_AUTOINCREMENT+

		INTERNAL_ID+_TEXT_NOT_NULL+_COMMA+
		FLIGHT_ID+_TEXT_NOT_NULL+_COMMA+
		ARR_DEP+_TEXT_NOT_NULL+_COMMA+
		AIRLINE+_TEXT_NOT_NULL+_COMMA+
		CHECK_IN+_TEXT_NOT_NULL+_COMMA+
		SCHEDULE_DATE_TIME+_LONG_NOT_NULL+_COMMA+
		DEST_AIRPORT_NAME+_TEXT_NOT_NULL+_COMMA+
		AIRPORT_CODE+_TEXT_NOT_NULL+_COMMA+
		GATE+_TEXT_NOT_NULL+_COMMA+
		BELT+_TEXT_NOT_NULL+_COMMA+
		IS_FUTURE_FLIGHT+_INT_NOT_NULL+_COMMA+
		GATE_STATUS+_TEXT_NOT_NULL+_COMMA+
		BELT_STATUS+_TEXT_NOT_NULL+_COMMA+
		FLIGHT_STATUS_CODE+_TEXT_NOT_NULL+_COMMA+
		FLIGHT_STATUS+_TEXT_NOT_NULL+_COMMA+
		STATUS_TIME+_TEXT_NOT_NULL+
	_CLOSE;

    
    /***********************
     * URL
     ***********************/
    public static final Uri FLIGHTS_CONTENT_URI=Uri.parse(CONTENT_PROVIDER_NAME+FLIGHTS_TABLE);
    /**
     * The integer codes in this class are 0 and 2 through 10, and each value is distinct.
     */
    public static final int FLIGHTS=0;
    
    
    /***********************
     * AIRLINE - BROKEN OUT FROM MAIN FLIGHTS TABLE.
     ***********************/
    public static final String AIRLINE_NAMES_TABLE="airline_names";
	public static final Uri AIRLINE_NAMES_CONTENT_URI=Uri.parse(CONTENT_PROVIDER_NAME+AIRLINE_NAMES_TABLE);
	public static final int AIRLINE_NAMES=2;
	
    /**
     * Two text columns, code and name, follow _id. The airport names table below uses the same
     * layout and the same column constants.
     */
    static final String AIRLINE_NAMES_TABLE_CREATE =
		CREATE_TABLE_IF_NOT_EXISTS+AIRLINE_NAMES_TABLE+ID_INTEGER_PRIMARY_KEY_AUTOINCREMENT+
		CODE+_TEXT_NOT_NULL+_COMMA+
		NAME+_TEXT_NOT_NULL+
		_CLOSE;

    /***********************
     * AIRPORT - BROKEN OUT FROM MAIN FLIGHTS TABLE.
     ***********************/
    public static final String AIRPORT_NAMES_TABLE="airport_names";
	public static final Uri AIRPORT_NAMES_CONTENT_URI=Uri.parse(CONTENT_PROVIDER_NAME+AIRPORT_NAMES_TABLE);
	public static final int AIRPORT_NAMES=3;

	static final String AIRPORT_NAMES_TABLE_CREATE =
		CREATE_TABLE_IF_NOT_EXISTS+AIRPORT_NAMES_TABLE+ID_INTEGER_PRIMARY_KEY_AUTOINCREMENT+
		CODE+_TEXT_NOT_NULL+_COMMA+
		NAME+_TEXT_NOT_NULL+
		_CLOSE;
    
	/***********************
	 * BELT STATUS - BROKEN OUT FROM MAIN FLIGHTS TABLE.
	 ***********************/
	public static final String BELT_STATUSES_TABLE="belt_statuses";
	public static final Uri BELT_STATUSES_CONTENT_URI=Uri.parse(CONTENT_PROVIDER_NAME+BELT_STATUSES_TABLE);
	public static final int BELT_STATUSES=4;
	/**
	 * The status lookup tables use camelCase column names, unlike the snake_case names elsewhere,
	 * and hold an EN and a NO text column beside each code.
	 */
	public static final String BELT_STATUS_EN="beltStatusTextEn";
    public static final String BELT_STATUS_NO="beltStatusTextNo";

	/**
	 * Belt, gate and flight statuses share this shape: _id, code and two text columns, all not
	 * null.
	 */
	static final String BELT_STATUSES_TABLE_CREATE =
		CREATE_TABLE_IF_NOT_EXISTS+BELT_STATUSES_TABLE+ID_INTEGER_PRIMARY_KEY_AUTOINCREMENT+
		CODE+_TEXT_NOT_NULL+_COMMA+
		BELT_STATUS_EN+_TEXT_NOT_NULL+_COMMA+
		BELT_STATUS_NO+_TEXT_NOT_NULL+
		_CLOSE;
	
	/***********************
	 * GATE STATUS - BROKEN OUT FROM MAIN FLIGHTS TABLE.
	 ***********************/
	public static final String GATE_STATUSES_TABLE="gate_statuses";
	public static final Uri GATE_STATUSES_CONTENT_URI=Uri.parse(CONTENT_PROVIDER_NAME+GATE_STATUSES_TABLE);
	public static final int GATE_STATUSES=5;
	public static final String GATE_STATUS_EN="gateStatusTextEn";
	public static final String GATE_STATUS_NO="gateStatusTextNo";

	static final String GATE_STATUSES_TABLE_CREATE =
		CREATE_TABLE_IF_NOT_EXISTS+GATE_STATUSES_TABLE+ID_INTEGER_PRIMARY_KEY_AUTOINCREMENT+
		CODE+_TEXT_NOT_NULL+_COMMA+
		GATE_STATUS_EN+_TEXT_NOT_NULL+_COMMA+
		GATE_STATUS_NO+_TEXT_NOT_NULL+
		_CLOSE;

	/***********************
	 * FLIGHT STATUS - BROKEN OUT FROM MAIN FLIGHTS TABLE.
	 ***********************/
	public static final String FLIGHT_STATUSES_TABLE="flight_statuses";
	public static final Uri FLIGHT_STATUSES_CONTENT_URI=Uri.parse(CONTENT_PROVIDER_NAME+FLIGHT_STATUSES_TABLE);
	public static final int FLIGHT_STATUSES=6;
	public static final String FLIGHT_STATUS_EN="statusTextEn";
	public static final String FLIGHT_STATUS_NO="statusTextNo";

	static final String FLIGHT_STATUSES_TABLE_CREATE =
		CREATE_TABLE_IF_NOT_EXISTS+FLIGHT_STATUSES_TABLE+ID_INTEGER_PRIMARY_KEY_AUTOINCREMENT+
		CODE+_TEXT_NOT_NULL+_COMMA+
		FLIGHT_STATUS_EN+_TEXT_NOT_NULL+_COMMA+
		FLIGHT_STATUS_NO+_TEXT_NOT_NULL+
		_CLOSE;
	
	/***********************
	 * PROMOTIONS
	 ***********************/
    static final String PROMOTIONS_TABLE="promotions";
    /**
     * PROMOTIONS_TABLE is package-private while this URI is public, so code outside this package
     * sees only the URI, not the table name.
     */
    public static final Uri PROMOTIONS_CONTENT_URI=Uri.parse(CONTENT_PROVIDER_NAME+PROMOTIONS_TABLE);
    public static final int PROMOTIONS=7;
    
    public static final String PROMO_IMAGE="promo_image";
    public static final String PROMO_TITLE="promo_title";
    public static final String PROMO_PRICE="promo_price";
    public static final String PROMO_NICEPRICE="promo_niceprice";
    public static final String PROMO_DESC="promo_description";
	/**
	 * The only promotion column declared INT; the other five, including the price columns, are
	 * TEXT.
	 */
	public static final String PROMO_TURNED="promo_turned";

    static final String PROMOTIONS_TABLE_CREATE =
		CREATE_TABLE_IF_NOT_EXISTS+PROMOTIONS_TABLE+ID_INTEGER_PRIMARY_KEY_AUTOINCREMENT+
		PROMO_IMAGE+_TEXT_NOT_NULL+_COMMA+
		PROMO_TITLE+_TEXT_NOT_NULL+_COMMA+
		PROMO_PRICE+_TEXT_NOT_NULL+_COMMA+
		PROMO_NICEPRICE+_TEXT_NOT_NULL+_COMMA+
		PROMO_DESC+_TEXT_NOT_NULL+_COMMA+
		PROMO_TURNED+_INT_NOT_NULL+
	_CLOSE;

    
    /***********************
     * PARKING
     ***********************/
    static final String PARKING_TABLE="parking_prices";
	/**
	 * PARKING_TABLE is package-private while this URI and its code are public.
	 */
	public static final Uri PARKING_CONTENT_URI=Uri.parse(CONTENT_PROVIDER_NAME+PARKING_TABLE);
	public static final int PARKING_PRICES=8;

    
	/***********************
     * DUTYFREE
     ***********************/
    static final String DUTY_FREE_TABLE="duty_free";
	public static final Uri DUTY_FREE_CONTENT_URI=Uri.parse(CONTENT_PROVIDER_NAME+DUTY_FREE_TABLE);
	public static final int DUTY_FREE=9;

	
	/***********************
     * PARKING LOCATION
     ***********************/
    static final String PARKING_LOCATION_TABLE="parking_location";
    public static final Uri PARKING_LOCATION_CONTENT_URI=Uri.parse(CONTENT_PROVIDER_NAME+PARKING_LOCATION_TABLE);
    public static final int PARKING_LOCATION=10;
    

    public static final String P_L_LAT="lat";
    public static final String P_L_LONG="longitude";
    /**
     * Declared LONG in the CREATE statement, so save_time gets numeric affinity, while the
     * coordinates get real affinity from DOUBLE.
     */
    public static final String P_L_SAVE_TIME="save_time";
    public static final String P_L_ACCURACY="accuracy";
    public static final String P_L_MANUAL_SAVED="manual_saved";
    public static final String P_L_MANUAL_POS="manual_pos";
    public static final String P_L_MANUAL_AREA="manual_area";

    
    /**
     * Seven columns follow _id: lat and longitude as DOUBLE, save_time as LONG, accuracy as FLOAT,
     * manual_saved and manual_pos as INT, and manual_area as TEXT, all not null.
     */
    static final String PARKING_LOCATION_TABLE_CREATE =
		CREATE_TABLE_IF_NOT_EXISTS+PARKING_LOCATION_TABLE+ID_INTEGER_PRIMARY_KEY_AUTOINCREMENT+
		P_L_LAT+_DOUBLE_NOT_NULL+_COMMA+
		P_L_LONG+_DOUBLE_NOT_NULL+_COMMA+
		P_L_SAVE_TIME+_LONG_NOT_NULL+_COMMA+
		P_L_ACCURACY+_FLOAT_NOT_NULL+_COMMA+
		P_L_MANUAL_SAVED+_INT_NOT_NULL+_COMMA+
		P_L_MANUAL_POS+_INT_NOT_NULL+_COMMA+
		P_L_MANUAL_AREA+_TEXT_NOT_NULL+
		_CLOSE;

}
