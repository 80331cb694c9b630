/*
 * Stand-in for the analytics agent: no analytics service is reached. Events are written to the
 * log when logging is enabled, otherwise dropped.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean sLogEnabled = true;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        if (sLogEnabled) Log.i(TAG, "init");
    }

    public static void logEvent(String eventId) {
        if (sLogEnabled) Log.i(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (sLogEnabled) Log.i(TAG, "event " + eventId + " " + parameters);
    }

}
