/*
 * Wraps the app's default SharedPreferences in a lazily created singleton and adds helpers for
 * types SharedPreferences does not store directly. create must be called with a context before get
 * or prefs, which otherwise throw; later create calls keep the first instance. Doubles and dates
 * are packed into longs, and string lists and arrays into one comma-joined string, so each put
 * helper must be paired with its matching get helper under the same key. The put helpers only
 * stage changes on the caller's editor, which the caller must commit or apply.
 */
package no.ixsalio.osl.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Preferences {

    private static Preferences sInstance;

    private SharedPreferences mPrefs;

    public static Preferences get() {
        if (sInstance == null) throw new RuntimeException("Instance of preferences was not created with create(Context) method");
        return sInstance;
    }

    /**
     * Idempotent: once an instance exists, further calls are ignored, even when they pass another
     * context.
     */
    public static void create(Context appContext) {
        if (sInstance == null)
            sInstance = new Preferences(appContext);
    }

    /**
     * Package-private shortcut used by AppPreferences. It throws the same RuntimeException as get
     * when create has not run.
     */
    static SharedPreferences prefs() {
        return get().getPrefs();
    }

    private Preferences(Context appContext) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    private SharedPreferences getPrefs() {
        return mPrefs;
    }

    public static void putDouble(SharedPreferences.Editor editor, final String key, final double value) {
         // Stores the raw IEEE 754 bits, so the value round-trips exactly, including NaN and
         // negative zero.
         editor.putLong(key, Double.doubleToLongBits(value));
    }

    public static double getDouble(final SharedPreferences prefs, final String key, final double defaultValue) {
         return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public static void putDate(SharedPreferences.Editor editor, final String key, final Date value) {
         // Long.MIN_VALUE marks a null date, so a Date whose time is exactly Long.MIN_VALUE would
         // read back as null.
         editor.putLong(key, value == null ? Long.MIN_VALUE : value.getTime());
    }

    public static Date getDate(final SharedPreferences prefs, final String key) {
        final long l = prefs.getLong(key, Long.MIN_VALUE);
        if (l == Long.MIN_VALUE) return null;
        return new Date(l);
    }

    public static void putStringList(SharedPreferences.Editor editor, final String key, final List<String> list) {
        // For example, [a, b] becomes "a,b", and an empty or null list becomes "", which
        // getStringList reads back as an empty list. Elements containing a comma do not
        // round-trip.
        editor.putString(key, toString(list, ","));
    }

    public static ArrayList<String> getStringList(SharedPreferences prefs, final String key) {
        return toStringList(prefs.getString(key, null), ",");
    }

    public static void putStringArray(SharedPreferences.Editor editor, final String key, final String[] array) {
        editor.putString(key, concat(array, ","));
    }

    public static String[] getStringArray(SharedPreferences prefs, final String key) {
        return split(prefs.getString(key, null), ",");
    }

    private static String toString(final List<String> strs, final String delimeter) {
        if (strs == null || strs.size() ==0) return "";
        final StringBuilder str = new StringBuilder();
        for (final String s : strs) str.append(s).append(delimeter);
        // Removes the delimiter appended after the last element.
        str.delete(str.length() - delimeter.length(), str.length());
        return str.toString();
    }

    private static ArrayList<String> toStringList(final String str, final String delimeter) {
        if (str == null || str.length()==0) return new ArrayList<String>(0);

        // split takes a regular expression and drops trailing empty strings, so "a,b," reads back
        // as [a, b].
        final String[] arr = str.split(delimeter);
        final ArrayList<String> result = new ArrayList<String>(arr.length);
        result.addAll(Arrays.asList(arr));

        return result;
    }

    private static String concat(final String[] values, final String delimeter) {
        // Returns null rather than "" for a null or empty array.
        // SharedPreferences.Editor.putString treats null as removing the key, so getStringArray
        // then returns null.
        if (values == null || values.length ==0) return null;
        final StringBuilder str = new StringBuilder();
        for (final String s : values) str.append(s).append(delimeter);
        str.delete(str.length() - delimeter.length(), str.length());
        return str.toString();
    }

    private static String[] split(final String value, final String delimeter) {
        // Null stays null, matching how concat encodes an empty array.
        return value == null ? null : value.split(delimeter);
    }
}
