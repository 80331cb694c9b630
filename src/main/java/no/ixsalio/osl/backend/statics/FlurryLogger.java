/*
 * Sends usage analytics through the Flurry SDK. init configures the agent once with its own log
 * output switched off, and log then reports a named event. The public constants supply the event
 * names, the parameter keys (P_) and the parameter values (V_). Callers pass these to log as
 * alternating key and value arguments, which log folds into a map before handing them to
 * FlurryAgent.
 */
package no.ixsalio.osl.backend.statics;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryLogger {

	/** Events **/
	public static final String EARLYBIRD_SCREEN_OPENED = "EARLYBIRD_SCREEN_OPENED";
	public static final String	FLIGHTS_SCREEN_OPENED = "FLIGHTS_SCREEN_OPENED";
	public static final String	MY_FLIGHT_SCREEN_OPENED = "MY_FLIGHT_SCREEN_OPENED";
	public static final String	INFO_SCREEN_OPENED = "INFO_SCREEN_OPENED";
	public static final String	MESSAGE_SCREEN_OPENED = "MESSAGE_SCREEN_OPENED";
	public static final String	QUOTAS_SCREEN_OPENED = "QUOTA_SCREEN_OPENED";
	public static final String	PROMOTION_SCREEN_OPENED = "PROMOTION_SCREEN_OPENED";
	public static final String	RESTAURANT_SCREEN_OPENED = "RESTAURANT_SCREEN_OPENED";
	public static final String	RESTAURANT_DETAILS_SCREEN_OPENED = "RESTAURANT_DETAILS_SCREEN_OPENED";
	public static final String	SHOPPING_SCREEN_OPENED = "SHOPPING_SCREEN_OPENED";
	public static final String	SHOP_DETAILS_SCREEN_OPENED = "SHOP_DETAILS_SCREEN_OPENED";
	public static final String	MALLPAPER_SCREEN_OPENED = "MALLPAPER_SCREEN_OPENED";
	public static final String	WEB_CAMERA_SCREEN_OPENED = "WEB_CAMERA_SCREEN_OPENED";
	public static final String	TRAIN_STATION_SEARCH = "TRAIN_STATION_SEARCH";
	public static final String	BUS_STATION_SEARCH = "BUS_STATION_SEARCH";
	public static final String	DUTY_FREE_SEARCH = "DUTY_FREE_SEARCH";
	public static final String	PARKING_SCREEN_OPENED = "PARKING_SCREEN_OPENED";
	public static final String	PARKING_POSITION_SET = "PARKING_POSITION_SET";
	public static final String	PARKING_CALCULATOR_USED = "PARKING_CALCULATOR_USED";
	public static final String	GIS_MAP_OPENED = "GIS_MAP_OPENED";
	public static final String	TAXI_RENTAL_SCREEN_OPENED = "TAXI_RENTAL_SCREEN_OPENED";
	public static final String	TRAIN_SCREEN_OPENED = "TRAIN_SCREEN_OPENED";
	public static final String	BUS_SCREEN_OPENED = "BUS_SCREEN_OPENED";
	public static final String	DUTY_FREE_SCREEN_OPENED = "DUTY_FREE_SCREEN_OPENED";
	public static final String	DUTY_FREE_NOTES_SHARED = "DUTY_FREE_NOTES_SHARED";
	public static final String	DUTY_FREE_ITEM_ADDED_TO_NOTES = "DUTY_FREE_ITEM_ADDED_TO_NOTES";
	public static final String	EARLYBIRD_OPENED_SITE = "EARLYBIRD_OPENED_SITE";
	public static final String	MY_FLIGHT_ADDED = "MY_FLIGHT_ADDED";
	public static final String	FUTURE_FLIGHT_ADDED = "FUTURE_FLIGHT_ADDED";
	/** params **/
	public static final String	P_TYPE = "TYPE";
	public static final String P_RESTAURANT_ID = "RESTAURANT_ID";
	public static final String P_SHOP_ID = "SHOP_ID";
	public static final String P_SEARCH_TERM = "SEARCH_TERM";
	public static final String P_DIRECTION = "DIRECTION";
	public static final String V_DEPARTURE = "DEPARTURE";
	public static final String	V_ARRIVAL = "ARRIVAL";
	public static final String	V_GPS = "GPS";
	public static final String	V_MANUAL = "MANUAL";

	private static final String API_KEY = "YOUR_FLURRY_API_KEY";

	/**
	 * Reads params as key, value, key, value; each element is turned into text with
	 * String.valueOf, so a null becomes "null". For example, log(E, P_TYPE, V_GPS, "x") has length
	 * 3, so the loop runs 3/2 = 1 time and sends {TYPE=GPS}, dropping the odd trailing "x". A
	 * repeated key keeps its last value, since HashMap.put overwrites.
	 */
	public static void log(String event, Object...params){
		HashMap<String, String> paramsMap = null;
		// With no params, or just one, no pair can be formed and the map stays null.
		if (params != null && params.length > 1){
			paramsMap = new HashMap<String, String>();
			for (int i = 0; i < params.length/2; i++){
				paramsMap.put(String.valueOf(params[i*2]), String.valueOf(params[i*2+1]));
			}
		}
		// A null map means no pairs, so the event is sent without parameters rather than with an
		// empty map.
		if (paramsMap == null){
			FlurryAgent.logEvent(event);
		} else {
			FlurryAgent.logEvent(event, paramsMap);
		}
	}

	/**
	 * The agent's own log output is turned off before init, so the setting is in place when the
	 * agent starts with API_KEY.
	 */
	public static void init(Context context) {
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(context, API_KEY);
	}

}
