/*
 * Stand-in for the commons library's preferences holder: the application's default
 * SharedPreferences, available after init(Context).
 */
package com.alexvasilkov.android.commons.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    private static SharedPreferences sPrefs;

    private Preferences() {
    }

    public static void init(Context context) {
        sPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static SharedPreferences prefs() {
        return sPrefs;
    }

}
