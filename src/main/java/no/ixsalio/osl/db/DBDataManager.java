/*
 * Static helpers that move data between entity objects and the rows of the content provider
 * tables: saved flights, promotions, airport and airline names, status lookup tables and parking
 * locations. Writes go through a ContentResolver, or for saving flights through a DataProvider
 * built over a resolver or a database, using "column=?" selections with matching argument arrays.
 * Promotions sync in two steps: removeOldPromotions deletes stored rows whose titles are missing
 * from the incoming list, then each incoming item is updated or inserted by title. The flight
 * methods are synchronized on the class, and saving a new flight or removing one also calls
 * UpdateFlightNotificationTask.
 */
package no.ixsalio.osl.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import no.ixsalio.osl.OslApplication;
import no.ixsalio.osl.backend.entity.CodeNameItem;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.entity.ParkingLocation;
import no.ixsalio.osl.backend.entity.PromotionItem;
import no.ixsalio.osl.backend.entity.StatusItem;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.tasks.UpdateFlightNotificationTask;

/**
 * DataBase Manager.
 */
public class DBDataManager {

  private static final String TAG = DBDataManager.class.getSimpleName();
  
  /**
   * Suffix that turns a column name into a parameterized equality test, so values are bound
   * through selectionArgs rather than written into the SQL text.
   */
  private static final String EQUALS_ARG_ = "=?";
  private static final String AND_ = " AND ";

  /**
   * Builds an AND-joined selection with one placeholder per column, e.g. ("a", "b") gives "a=? AND
   * b=?", and no arguments give "". Callers must pass selectionArgs in the same order as the
   * columns.
   */
  public static String concatArguments(String...arguments){
    StringBuilder sb = new StringBuilder();
    // Empty on the first pass so no leading AND is written, then set to the separator for every
    // later column.
    String and = "";
    for(String arg : arguments){
      sb.append(and).append(arg).append(EQUALS_ARG_);
      and = AND_;
    }
    
    return sb.toString();
  }
  
  private static final String[] PROJECTION_FLIGHT_INTERNAL_ID = {"internal_id"};
  /**
   * Evaluates to "internal_id=?" and is always paired with a one-element args array holding a
   * flight's internal id.
   */
  public static String SELECTION_FLIGHT_INTERNAL_ID = concatArguments("internal_id");

  /**
   * Syncs the promotions table to the given list and returns how many items had no stored row with
   * their title. Title is the key: a matching row is updated, otherwise a row is inserted.
   */
  public static int updatePromotions(ContentResolver resolver, List<PromotionItem> messages){
    List<PromotionItem> promos = new ArrayList<PromotionItem>();
    promos.addAll(messages);
    // One ContentValues object is shared across the loop; pushPromotionMessage puts all six
    // columns for each item, so every write carries only the current item's values.
    ContentValues values = new ContentValues();
    int newPromoCnt = 0;

    // Deletion runs before the upsert loop, so titles absent from the new list are gone first.
    removeOldPromotions(resolver, messages);

    for(PromotionItem promo : promos){

      String title = promo.getTitle();
      pushPromotionMessage(values, promo);
      String[] selectionArgs = {title};
      // The title lookup chooses update or insert; update uses the same selection, so it rewrites
      // every stored row with that title.
      Cursor cursor = resolver.query(DBConstants.PROMOTIONS_CONTENT_URI, null,
          "promo_title" + EQUALS_ARG_,
          selectionArgs, null);

      if (cursor.moveToFirst()) {
        resolver.update(DBConstants.PROMOTIONS_CONTENT_URI, values,
            "promo_title" + EQUALS_ARG_,
            selectionArgs);
      } else{
        newPromoCnt++;
        resolver.insert(
            DBConstants.PROMOTIONS_CONTENT_URI,
            values);
      }
      cursor.close();

    }

    return newPromoCnt;
  }

  /**
   * Deletes every stored promotion whose title is not in messages and returns how many titles were
   * deleted. All rows are loaded as objects, those whose title matches an incoming item are set
   * aside, and the rest are deleted by title.
   */
  public static int removeOldPromotions(ContentResolver resolver, List<PromotionItem> messages) {

    int cnt = 0;

    List<PromotionItem> existingPromotionItems = new ArrayList<PromotionItem>();
    List<PromotionItem> promo2Save = new ArrayList<PromotionItem>();
    List<PromotionItem> promo2Add = new ArrayList<PromotionItem>();
    promo2Add.addAll(messages);

    // An empty table leaves existingPromotionItems empty, and then nothing is deleted and 0 is
    // returned.
    Cursor cursor = resolver.query(DBConstants.PROMOTIONS_CONTENT_URI, null, null, null, null);
    if (cursor.moveToFirst()) {
      do {
        existingPromotionItems.add(pullPromotionMessage(cursor));
      } while (cursor.moveToNext());

    }
    cursor.close();

    // Nested comparison over incoming × stored items; getTitle() on each incoming item must be
    // non-null, since equals is called on it.
    for (PromotionItem aPromo2Add : promo2Add) {
      for (PromotionItem existingPromotionItem : existingPromotionItems) {
        if (aPromo2Add.getTitle().equals(existingPromotionItem.getTitle())) {
          promo2Save.add(existingPromotionItem);
        }
      }
    }

    // The items in promo2Save are the same objects taken from existingPromotionItems, so removeAll
    // finds them under equals.
    existingPromotionItems.removeAll(promo2Save);

    for (PromotionItem promo : existingPromotionItems) {

      String title = promo.getTitle();
      String[] selectionArgs = {title};
      // Each title is queried again so cnt only counts titles that still have a row when the
      // delete is issued.
      cursor = resolver.query(DBConstants.PROMOTIONS_CONTENT_URI, null,
          "promo_title" + EQUALS_ARG_,
          selectionArgs, null);
      if (cursor.moveToFirst()) {
        resolver.delete(DBConstants.PROMOTIONS_CONTENT_URI,
            "promo_title" + EQUALS_ARG_,
            selectionArgs);
        Log.d(TAG, "removeOldPromotions -> title = " + title + "was deleted from DB");
        cnt++;
      }
      cursor.close();
    }
    return cnt;
  }


  /**
   * Counts incoming items whose title has no stored row, without writing anything; a title
   * repeated in the list is counted once per occurrence.
   */
  public static int checkPromotions(ContentResolver resolver, List<PromotionItem> messages){

    List<PromotionItem> promos = new ArrayList<PromotionItem>();
    promos.addAll(messages);
    int newPromoCnt = 0;
    for(PromotionItem promo : promos){
      String title = promo.getTitle();
      String[] selectionArgs = {title};
      Cursor cursor = resolver.query(DBConstants.PROMOTIONS_CONTENT_URI, null,
          "promo_title" + EQUALS_ARG_,
          selectionArgs, null);

      if (!cursor.moveToFirst()) {
        newPromoCnt++;
      }
      cursor.close();

    }

    return newPromoCnt;
  }

  /**
   * Both public overloads wrap their source in a DataProvider, so one upsert routine serves both a
   * resolver and a raw database.
   */
  public static int saveAsMyFlight(ContentResolver contentResolver
      , FlightItem newFlightItem){
    return saveAsMyFlight(DataProvider.createProvider(contentResolver), newFlightItem);
  }

  public static int saveAsMyFlight(SQLiteDatabase db
      , FlightItem newFlightItem){
    return saveAsMyFlight(DataProvider.createProvider(db), newFlightItem);
  }

  /**
   * Upserts the flight into the flights table keyed by internal id and returns 0 in every path.
   * Only a first-time insert calls UpdateFlightNotificationTask.update; re-saving an existing
   * flight just rewrites its row.
   */
  private static synchronized int saveAsMyFlight(DataProvider dataProvider
      , FlightItem flightItem){

    // Mutates the caller's object, so it reports itself as a saved flight after this call.
    flightItem.setMyFlight(true);
    String[] selectionArgs = {flightItem.getInternalId()};

    Cursor cursor = dataProvider.query("flights", PROJECTION_FLIGHT_INTERNAL_ID,
        SELECTION_FLIGHT_INTERNAL_ID,
        selectionArgs);
    // Existence is read and the cursor is closed before any write runs.
    final boolean exists = cursor.moveToFirst();
    cursor.close();

    ContentValues values = new ContentValues();
    pushFlightMessage(values, flightItem);

    if (exists) {
      dataProvider.update("flights", values,
          SELECTION_FLIGHT_INTERNAL_ID,
          selectionArgs);
    } else{
      dataProvider.insert("flights", values);
      UpdateFlightNotificationTask.update(flightItem);
    }


    return 0;

  }

  /**
   * Returns the internal id of every stored flight, or an empty list when the table has no rows.
   */
  public synchronized static List<String> getMyFlightsInternalIds(ContentResolver resolver) {

    List<String> itemList = new ArrayList<String>();
    Cursor cursor = resolver.query(DBConstants.FLIGHTS_CONTENT_URI,
        new String[] {"internal_id"},
        null, null, null);
    if (cursor.moveToFirst()) {

      // The column index is looked up once, before the row loop.
      int internalIdCol = cursor.getColumnIndex("internal_id");
      do {
        itemList.add(cursor.getString(internalIdCol));
      } while (cursor.moveToNext());
    }


    cursor.close();
    return itemList;
  }

  /**
   * True when at least one flights row carries this item's internal id.
   */
  public static synchronized boolean isInMyFlights(ContentResolver resolver, FlightItem flightItem){

    String[] selectionArgs = {flightItem.getInternalId()};
    Cursor cursor = resolver.query(DBConstants.FLIGHTS_CONTENT_URI, PROJECTION_FLIGHT_INTERNAL_ID, SELECTION_FLIGHT_INTERNAL_ID,
        selectionArgs, null);

    final boolean result = cursor.getCount() > 0;
    cursor.close();

    return result;

  }

  /**
   * Mode 2 only checks whether saved flights exist; mode 1 loads just the first one.
   */
  public synchronized static int getSavedFlights(ContentResolver resolver, List<FlightItem> savedFlights, int who) {

    // Rows come sorted by internal_id descending, so in mode 1 the single item loaded is the first
    // row in that order. Returns 0 when rows exist, 3 when the table is empty, and -1 when rows
    // exist, the mode is not 2 and savedFlights is null.
    Cursor cursor = resolver.query(DBConstants.FLIGHTS_CONTENT_URI, null,null,null, "internal_id" +" DESC");
    final boolean result = cursor.getCount() > 0;
    if (result &&  who != 2) {

      if (savedFlights == null) {
        return -1;
      }
      // The list is cleared only once rows are known to exist, so for an empty table or in mode 2
      // it keeps whatever it held.
      savedFlights.clear();

      cursor.moveToFirst();
      FlightItem flightItem;
      // With who == 1 the loop condition fails after the first row, so exactly one item is added;
      // any other value reads every row.
      do {
        flightItem = fillFlightItemFromCursor(cursor);
        savedFlights.add(flightItem);
      } while (who != 1 && cursor.moveToNext());

      cursor.close();

      return 0;
    } else {
      cursor.close();
      // In mode 2 existing rows give 0 without being read; an empty table gives 3 in every mode.
      return result ? 0 : 3;
    }

  }


  /**
   * Calls the notification task with false and removes the stored reference number before deleting
   * the row, then returns the number of rows deleted.
   */
  public synchronized static int removeFlight(ContentResolver resolver, FlightItem flightItem) {
    UpdateFlightNotificationTask.update(flightItem, false);
    AppPreferences.removeMyFlightReferenceNumber(flightItem);
    return resolver.delete(DBConstants.FLIGHTS_CONTENT_URI,
        SELECTION_FLIGHT_INTERNAL_ID,
        new String[]{flightItem.getInternalId()});

  }

  /**
   * Builds a FlightItem from the current row; every item it returns is flagged as a saved flight,
   * since only flights-table rows are read here.
   */
  private static FlightItem fillFlightItemFromCursor(Cursor cursor){
    FlightItem dataObj = new FlightItem();

    dataObj.setFlightId(getString(cursor, "flight_id"));
    dataObj.setDirectionCode(getString(cursor, "arr_dep"));
    dataObj.setAirlineName(getString(cursor, "airline"));
    dataObj.setCheckIn(getString(cursor, "check_in"));
    final long time = getLong(cursor, "schedule_date_time");
    // A stored 0 leaves the schedule time at the item's default instead of setting it to 0.
    if (time != 0L) {
      dataObj.setScheduleDateTime(time);
    }
    dataObj.setAirportName(getString(cursor, "dest_airport_name"));
    dataObj.setAirportCode(getString(cursor, "airport_code"));
    dataObj.setGate(getString(cursor, "gate"));
    dataObj.setBelt(getString(cursor, "belt"));
    dataObj.setGateStatus(getString(cursor, "gate_status"));
    dataObj.setBeltStatus(getString(cursor, "belt_status"));
    dataObj.setStatus(getString(cursor, "flight_status_code"));
    dataObj.setStatusName(getString(cursor, "flight_status"));
    dataObj.setStatusTime(getString(cursor, "status_time"));
    // pushFlightMessage stores 1 or 0; any value other than 1 reads as false.
    dataObj.setFutureFlight(cursor.getInt(cursor.getColumnIndex("is_future_flight")) == 1);
    dataObj.setMyFlight(true);

    return dataObj;
  }


  /**
   * Writes all sixteen flight columns. Direction and status are stored as their code fields, so
   * getDirection() and getStatus() must be non-null, and the future-flight flag becomes 1 or 0.
   */
  private static void pushFlightMessage(ContentValues values, FlightItem flightItem) {
    values.put("internal_id", flightItem.getInternalId());
    values.put("flight_id", flightItem.getFlightId());
    values.put("arr_dep", flightItem.getDirection().code);
    values.put("airline", flightItem.getAirlineName());
    values.put("check_in", flightItem.getCheckIn());
    values.put("schedule_date_time", flightItem.getScheduleDateTime());
    values.put("dest_airport_name", flightItem.getAirportName());
    values.put("airport_code", flightItem.getAirportCode());
    values.put("gate", flightItem.getGate());
    values.put("belt", flightItem.getBelt());
    values.put("status_time", flightItem.getStatusTime());
    values.put("flight_status_code", flightItem.getStatus().code);
    values.put("flight_status", flightItem.getStatusName());
    values.put("gate_status", flightItem.getGateStatus());
    values.put("belt_status", flightItem.getBeltStatus());
    values.put("is_future_flight", flightItem.isFutureFlight() ? 1 : 0);

  }

  /**
   * Maps a promotion to the six promo_ columns; pullPromotionMessage reads the same columns back.
   */
  private static void pushPromotionMessage(ContentValues values, PromotionItem promo) {

    values.put("promo_image", promo.getImageUrl());
    values.put("promo_title", promo.getTitle());
    values.put("promo_price", promo.getPrice());
    values.put("promo_niceprice", promo.getNiceprice());
    values.put("promo_description", promo.getDescription());
    values.put("promo_turned", promo.isIntTurned());

  }

  private static PromotionItem pullPromotionMessage(Cursor cursor) {

    PromotionItem current = new PromotionItem();

    current.setImageUrl(getString(cursor, "promo_image"));
    current.setTitle(getString(cursor, "promo_title"));
    current.setPrice(getString(cursor, "promo_price"));
    current.setNiceprice(getString(cursor, "promo_niceprice"));
    current.setDescription(getString(cursor, "promo_description"));
    current.setIntTurned(getInt(cursor, "promo_turned"));

    return current;

  }

  /**
   * Returns a new ContentValues for one parking location, with the save time stored as epoch
   * milliseconds, so getSaveTime() must be non-null.
   */
  public static ContentValues putParkingLocation2Values(ParkingLocation dataObj){

    ContentValues values = new ContentValues();
    values.put("lat", dataObj.getLatitude());
    values.put("longitude", dataObj.getLongitude());
    values.put("accuracy", dataObj.getAccuracy());
    values.put("manual_pos", dataObj.getManualPostition());
    values.put("manual_saved", dataObj.isManualSavedInt());
    values.put("manual_area", dataObj.getManualArea());
    values.put("save_time", dataObj.getSaveTime().getTimeInMillis());

    return values;
  }

  /**
   * Fills the given object in place from the current row, the reverse of
   * putParkingLocation2Values; save_time is rebuilt into a Calendar in the default time zone.
   */
  public static void getparkingLocationFromCursor(ParkingLocation dataObj, Cursor cursor){
    dataObj.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
    dataObj.setLongittude(cursor.getDouble(cursor.getColumnIndex("longitude")));
    dataObj.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
    dataObj.setManualSaved(getInt(cursor, "manual_saved"));
    dataObj.setManualPostition(getInt(cursor, "manual_pos"));
    dataObj.setManualArea(getString(cursor, "manual_area"));
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("save_time")));
    dataObj.setSaveTime(calendar);
  }

  public static CodeNameItem getCodeNameItemFromCursor(Cursor cursor){
    CodeNameItem item = new CodeNameItem();
    item.code = getString(cursor, "code");
    item.name = getString(cursor, "name");
    return item;
  }

  /**
   * Reads every airport names row as a code/name pair; an empty table gives an empty list.
   */
  public static List<CodeNameItem> loadAirportNames(ContentResolver resolver){
    List<CodeNameItem> itemList = new ArrayList<CodeNameItem>();
    Cursor cursor = resolver.query(DBConstants.AIRPORT_NAMES_CONTENT_URI,
        null,
        null,
        null,
        null);
    if (cursor.moveToFirst()) {

      do {
        itemList.add(getCodeNameItemFromCursor(cursor));
      } while (cursor.moveToNext());
    }
    cursor.close();

    return itemList;
  }

  /**
   * Same as loadAirportNames but for the airline names table.
   */
  public static List<CodeNameItem> loadAirlineNames(ContentResolver resolver){
    List<CodeNameItem> itemList = new ArrayList<CodeNameItem>();
    Cursor cursor = resolver.query(DBConstants.AIRLINE_NAMES_CONTENT_URI,
        null,
        null,
        null,
        null);
    if (cursor.moveToFirst()) {

      do {
        itemList.add(getCodeNameItemFromCursor(cursor));
      } while (cursor.moveToNext());
    }
    cursor.close();
    return itemList;

  }


  /**
   * Returns a map from flight status code to its text in the column chosen by the app locale.
   */
  public static HashMap<String, String> loadFlightsStatuses(Context context){
    return loadStatuses(context, DBConstants.FLIGHT_STATUSES_CONTENT_URI,
        "statusTextEn", "statusTextNo");
  }

  public static HashMap<String, String> loadBeltStatuses(Context context){
    return loadStatuses(context, DBConstants.BELT_STATUSES_CONTENT_URI,
        "beltStatusTextEn", "beltStatusTextNo");
  }

  public static HashMap<String, String> loadGatesStatuses(Context context){
    return loadStatuses(context, DBConstants.GATE_STATUSES_CONTENT_URI,
        "gateStatusTextEn", "gateStatusTextNo");
  }

  /**
   * Reads the colEn column when OslApplication.isEnLocale() is true, otherwise colNo, and keys
   * each text by its code; a code found in several rows keeps the text of the last row read.
   */
  private static HashMap<String, String> loadStatuses(Context context, Uri tableUri,
      String colEn, String colNo){
    HashMap<String, String> hashMap = new HashMap<String, String>();

    final boolean isEng = OslApplication.isEnLocale();
    Cursor cursor = context.getContentResolver().query(tableUri,
        null,
        null,
        null,
        null);
    if (cursor.moveToFirst()) {

      do {
        String name = getString(cursor, isEng ? colEn : colNo);
        hashMap.put(getString(cursor, "code"), name);
      } while (cursor.moveToNext());
    }

    cursor.close();

    return hashMap;

  }

  /**
   * Inserts one row per item without checking for existing codes, and always returns 0; the shared
   * ContentValues gets both columns overwritten for each item.
   */
  public static int updateAirlineNames(ContentResolver resolver, List<CodeNameItem> messages2Update){

    ContentValues values = new ContentValues();

    Log.d("DB_TEST", "saving airlines -> ");

    for(CodeNameItem codeNameItem : messages2Update){
      String code = codeNameItem.code;
      values.put("code", code);
      values.put("name", codeNameItem.name);
      resolver.insert(DBConstants.AIRLINE_NAMES_CONTENT_URI, values);
    }

    return 0;
  }

  /**
   * Same insert loop as updateAirlineNames, for the airport names table, reading the fields
   * through getters.
   */
  public static int updateAirportNames(ContentResolver resolver, List<CodeNameItem> messages2Update){

    ContentValues values = new ContentValues();

    Log.d("DB_TEST", "saving airports -> ");
    for(CodeNameItem codeNameItem : messages2Update){
      String code = codeNameItem.getCode();
      values.put("code", code);
      values.put("name", codeNameItem.getName());
      resolver.insert(DBConstants.AIRPORT_NAMES_CONTENT_URI, values);

    }

    return 0;
  }


  public static void updateGatesStatuses(ContentResolver resolver, List<StatusItem> messages2Update){
    updateStatuses(resolver, messages2Update, DBConstants.GATE_STATUSES_CONTENT_URI, "gateStatusTextEn", "gateStatusTextNo");
  }

  public static void updateBeltStatuses(ContentResolver resolver, List<StatusItem> messages2Update){
    updateStatuses(resolver, messages2Update, DBConstants.BELT_STATUSES_CONTENT_URI, "beltStatusTextEn", "beltStatusTextNo");
  }

  public static void updateFlightsStatuses(ContentResolver resolver, List<StatusItem> messages2Update){
    updateStatuses(resolver, messages2Update, DBConstants.FLIGHT_STATUSES_CONTENT_URI, "statusTextEn", "statusTextNo");
  }

  /**
   * Inserts one row per status item into tableUri, writing its two texts under the given column
   * names; a null or empty list writes nothing.
   */
  private static void updateStatuses(ContentResolver resolver, List<StatusItem> messages2Update, Uri tableUri,
      String colEn, String colNo){
    if(messages2Update != null && !messages2Update.isEmpty()){

      ContentValues values = new ContentValues();
      for(StatusItem statusItem : messages2Update){
        values.put("code", statusItem.getCode());
        values.put(colEn, statusItem.getStatusTextEn());
        values.put(colNo, statusItem.getStatusTextNo());
        resolver.insert(tableUri, values);
      }

    }
  }

  /**
   * Looks the column up by name on every call; getColumnIndex returns -1 when the cursor has no
   * such column.
   */
  public static String getString(Cursor cursor, String column){
    return cursor.getString(cursor.getColumnIndex(column));
  }

  public static int getInt(Cursor cursor, String column){
    return cursor.getInt(cursor.getColumnIndex(column));
  }

  public static long getLong(Cursor cursor, String column){
    return cursor.getLong(cursor.getColumnIndex(column));
  }

  /**
   * Reads the _id column of the current row.
   */
  public static long getId(Cursor cursor){
    return cursor.getLong(cursor.getColumnIndex("_id"));
  }

}
