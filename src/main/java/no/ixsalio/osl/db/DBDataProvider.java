/*
 * Content provider that exposes ten tables of one SQLite database and routes each URI to a table
 * through three parallel arrays: match codes, content URIs and table names share an index. Every
 * operation matches the URI, scans for the index whose code equals the result and runs the
 * SQLiteDatabase call on that table. Query results are registered for change notification, and
 * successful writes notify observers. An unregistered URI throws IllegalArgumentException. The
 * database is opened for writing once in onCreate and reused by every call.
 */
package no.ixsalio.osl.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DBDataProvider extends ContentProvider{

	/**
	 * Built with NO_MATCH, so match() returns that value for any URI not registered in the static
	 * block.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Index i must line up with CONTENT_PATH_ARR[i] and TABLES[i]; insert uses this array to build
	 * the URI of a new row.
	 */
	static final Uri[] CONTENT_URI_ARR = {DBConstants.FLIGHTS_CONTENT_URI
	    , DBConstants.AIRLINE_NAMES_CONTENT_URI
	    , DBConstants.AIRPORT_NAMES_CONTENT_URI
	    , DBConstants.BELT_STATUSES_CONTENT_URI
	    , DBConstants.FLIGHT_STATUSES_CONTENT_URI
	    , DBConstants.GATE_STATUSES_CONTENT_URI
	    , DBConstants.PROMOTIONS_CONTENT_URI
	    , DBConstants.PARKING_CONTENT_URI
	    , DBConstants.DUTY_FREE_CONTENT_URI
	    , DBConstants.PARKING_LOCATION_CONTENT_URI};
	
	/**
	 * Match codes handed to uriMatcher; every operation scans this array and uses the index it
	 * finds to pick the table.
	 */
	static final int[] CONTENT_PATH_ARR = {DBConstants.FLIGHTS
	    , DBConstants.AIRLINE_NAMES
	    , DBConstants.AIRPORT_NAMES
	    , DBConstants.BELT_STATUSES
	    , DBConstants.FLIGHT_STATUSES
	    , DBConstants.GATE_STATUSES
	    , DBConstants.PROMOTIONS
	    , DBConstants.PARKING_PRICES
	    , DBConstants.DUTY_FREE
	    , DBConstants.PARKING_LOCATION};
	
	/**
	 * For each Uri/Path pair at an index, the table at the same index is used,
	 * i.e. Uri and Path of flights are associated with the flights table
	 * and so on.
	 */
    static final String[] TABLES = {
        "flights"
        , "airline_names"
        , "airport_names"
        , "belt_statuses"
        , "flight_statuses"
        , "gate_statuses"
        , "promotions"
        , "parking_prices"
        , "duty_free"
        , "parking_location" };
	
	static {
	    uriMatcher.addURI("com.apphuset.osl.infrastructure_provider", "flights", CONTENT_PATH_ARR[0]);
	    uriMatcher.addURI("com.apphuset.osl.infrastructure_provider", "airline_names", CONTENT_PATH_ARR[1]);
	    uriMatcher.addURI("com.apphuset.osl.infrastructure_provider", "airport_names", CONTENT_PATH_ARR[2]);
	    uriMatcher.addURI("com.apphuset.osl.infrastructure_provider", "belt_statuses", CONTENT_PATH_ARR[3]);
	    // Registered out of array order, but each path is paired with the code at its own index,
	    // so gate_statuses still resolves to index 5.
	    uriMatcher.addURI("com.apphuset.osl.infrastructure_provider", "gate_statuses", CONTENT_PATH_ARR[5]);
	    uriMatcher.addURI("com.apphuset.osl.infrastructure_provider", "flight_statuses", CONTENT_PATH_ARR[4]);
	    uriMatcher.addURI("com.apphuset.osl.infrastructure_provider", "promotions", CONTENT_PATH_ARR[6]);
	    uriMatcher.addURI("com.apphuset.osl.infrastructure_provider", "parking_prices", CONTENT_PATH_ARR[7]);
	    uriMatcher.addURI("com.apphuset.osl.infrastructure_provider", "duty_free", CONTENT_PATH_ARR[8]);
	    uriMatcher.addURI("com.apphuset.osl.infrastructure_provider", "parking_location", CONTENT_PATH_ARR[9]);
	    
	}
	
	/**
	 * Writable handle opened once in onCreate and used by every query and write.
	 */
	private SQLiteDatabase appDataBase;

	@Override
	public boolean onCreate() {
		// onCreate reports failure, returning false, only when no database handle was obtained.
		synchronized (DBDataProvider.class) {
			DatabaseHelper appDbHelper = new DatabaseHelper(getContext());
			appDataBase = appDbHelper.getWritableDatabase();
			return appDataBase != null;
		}
	}

	@Override
	public String getType(Uri uri) {
		// Every registered path reports the same directory MIME type; any other URI throws.
		int match = uriMatcher.match(uri);
		for(int path : CONTENT_PATH_ARR){
		  if (match == path){
		      return "vnd.android.cursor.dir/vnd.ixsalio.osl";
		  }
		}
		
        throw new IllegalArgumentException("Unsupported URI: " + uri);
	    
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
	    // match() is called again for each index, and the first index whose code equals the result
	    // selects the table.
	    for(int i = 0; i < CONTENT_PATH_ARR.length; i++){
	      if (uriMatcher.match(uri) == CONTENT_PATH_ARR[i]) {
	        Cursor c = appDataBase.query(TABLES[i], projection, selection,
	                                    selectionArgs, null, null, sortOrder);
	        
	        // Ties the cursor to the query URI so its observers hear of later notifyChange calls
	        // for that URI.
	        c.setNotificationUri(getContext().getContentResolver(), uri);
	        return c;

	      }
	    }
	 
        throw new IllegalArgumentException("Unsupported URI: " + uri);

	  }

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
	    for(int i = 0; i < CONTENT_PATH_ARR.length; i++){
	        if (uriMatcher.match(uri) == CONTENT_PATH_ARR[i]) {
                int count = appDataBase.update(TABLES[i], values, 
                                                selection, selectionArgs);
                
                // Observers are notified even when no rows matched the selection.
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            }
	    }
	    
        throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		for(int i = 0; i < CONTENT_PATH_ARR.length; i++){
		    if (uriMatcher.match(uri) == CONTENT_PATH_ARR[i]) {
                long rowID = appDataBase.insert(TABLES[i], null, 
                                                values);
                
                Uri _uri = null;		        
                // SQLiteDatabase.insert returns -1 on failure; the method then returns null and
                // sends no notification.
                if(rowID == -1)
                    return _uri;
                
                // The returned URI is the table's content URI with the new row id appended, and
                // observers are notified on that row URI.
                _uri = ContentUris.withAppendedId(CONTENT_URI_ARR[i], rowID);
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
            }
		    
		}
	
    	throw new IllegalArgumentException("Unsupported URI: " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		boolean isUriMatch = false;
		
		for(int i = 0; i < CONTENT_PATH_ARR.length; i++){
		    
		  // The first matching index deletes and sets the flag, and the check below then returns
		  // inside the loop, so at most one table is touched.
		  if(uriMatcher.match(uri) == CONTENT_PATH_ARR[i]){
		      count = appDataBase.delete(
		            TABLES[i],
		            selection, selectionArgs);
		      isUriMatch = true;
		  }
		  
		  if (isUriMatch) { 
              // Notification is sent even when zero rows were deleted.
              getContext().getContentResolver().notifyChange(uri, null);
              return count;
          }
		}
		
        throw new IllegalArgumentException("Unknown URI " + uri);
		
	}

}
