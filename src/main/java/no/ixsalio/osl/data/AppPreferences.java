/*
 * Keeps the app's persistent flags, timestamps and per-flight values as static accessors over the
 * shared preferences from Preferences.prefs(), so Preferences.create must have run before any of
 * them is called or get() throws. Each setter opens an editor, writes one key and calls commit,
 * which writes synchronously before returning. Dates go through Preferences.putDate and getDate,
 * which store milliseconds as a long and use Long.MIN_VALUE to mean no date. Per-flight reference
 * numbers share one key prefix followed by the flight's internal id, so each flight gets its own
 * entry.
 */
package no.ixsalio.osl.data;

import android.content.SharedPreferences;

import java.util.Date;

import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;

/**
 * Class to store application's preferences in {@code SharedPreferences}
 */
public class AppPreferences {

    /**
     * These key strings are what is persisted on the device: renaming one orphans the value
     * already saved under the old name, and its getter falls back to its default.
     */
    private static final String USER_SAW_AIRPORT_MSG = "user_already_saw_airport_status_message";
    private static final String AIRPORT_MSG_LAST_DATE = "airport_message_last_publish_date";
    private static final String MY_FLIGHTS_NOTIFICATIONS_ENABLED = "my_flights_notifications_enabled";
    /**
     * Prefix only; the full key is this string plus FlightItem.getInternalId(), so an id of 42
     * gives my_flight_reference_number_42.
     */
    private static final String MY_FLIGHT_REFERENCE_NUMBER_PREFFIX = "my_flight_reference_number_";
    private static final String FLIGHTS_LIST_DIRECTION = "flights_list_direction";
    private static final String POPUP_MY_FLIGHT_OPTIONS_SHOWN = "popup_my_flight_options_shown";
    private static final String POPUP_MY_FLIGHT_NOTIFICATIONS_SHOWN = "popup_my_flight_notifications_shown";
    private static final String HAVE_NEW_MESSAGE = "have new messages";
    private static final String STATUSES_SAVED = "statuses_saved";
    private static final String MY_FLIGHTS_NOTIFICATIONS_ENABLE_GRACE_PERIOD = "my_flights_notifications_enable_grace_period";
    private static final String LAST_DESCRIPTIONS_UPDATE_TIME = "last descriptions update time";
    private static final String LAST_DB_VERSION = "last_db_version";

    public static boolean isUserHasMessage() {
        return Preferences.prefs().getBoolean(HAVE_NEW_MESSAGE, false);
    }

    public static void setUserHasMessage(boolean haveMessage) {
        Preferences.prefs().edit().putBoolean(HAVE_NEW_MESSAGE, haveMessage).commit();
    }

    public static boolean isUserSawAirportMessage() {
        return Preferences.prefs().getBoolean(USER_SAW_AIRPORT_MSG, false);
    }

    public static void setUserSawAirportMessage(boolean saw) {
        Preferences.prefs().edit().putBoolean(USER_SAW_AIRPORT_MSG, saw).commit();
    }

    /**
     * Returns null both when nothing was ever stored and when null was stored, since putDate
     * writes the same Long.MIN_VALUE marker for both.
     */
    public static Date getAirportMessageLastDate() {
        return Preferences.getDate(Preferences.prefs(), AIRPORT_MSG_LAST_DATE);
    }

    /**
     * A null date is accepted and stored as the no-date marker, so the next
     * getAirportMessageLastDate returns null.
     */
    public static void setAirportMessageLastDate(Date date) {
        SharedPreferences.Editor editor = Preferences.prefs().edit();
        Preferences.putDate(editor, AIRPORT_MSG_LAST_DATE, date);
        editor.commit();
    }

    /**
     * Returns -1 until setLastDbVersion has been called once, which lets callers tell "never
     * recorded" apart from any real version number.
     */
    public static int getLastDbVersion() {
        return Preferences.prefs().getInt(LAST_DB_VERSION, -1);
    }

    public static void setLastDbVersion(int version) {
        Preferences.prefs().edit().putInt(LAST_DB_VERSION, version).commit();
    }

    public static Date getDescriptionsUpdateLastDate() {
        return Preferences.getDate(Preferences.prefs(), LAST_DESCRIPTIONS_UPDATE_TIME);
    }

    public static void setDescriptionsUpdateLastDate(Date date) {
        SharedPreferences.Editor editor = Preferences.prefs().edit();
        Preferences.putDate(editor, LAST_DESCRIPTIONS_UPDATE_TIME, date);
        editor.commit();
    }

    /**
     * Defaults to true, unlike the other flags here, so notifications count as on until the user
     * turns them off.
     */
    public static boolean isMyFlightNotificationsEnabled() {
        return Preferences.prefs().getBoolean(MY_FLIGHTS_NOTIFICATIONS_ENABLED, true);
    }

    public static void setMyFlightNotificationsEnabled(boolean isEnabled) {
        Preferences.prefs().edit().putBoolean(MY_FLIGHTS_NOTIFICATIONS_ENABLED, isEnabled).commit();
    }

    public static boolean isMyFlightNotificationsGracePeriodEnabled() {
        return Preferences.prefs().getBoolean(MY_FLIGHTS_NOTIFICATIONS_ENABLE_GRACE_PERIOD, false);
    }

    /**
     * Derived rather than stored: 5 when the grace-period flag is set, 1 otherwise. With no stored
     * flag, the false default gives 1.
     */
    public static int getMyFlightNotificationsGracePeriod() {
        return isMyFlightNotificationsGracePeriodEnabled() ? 5 : 1;
    }

    public static void setMyFlightNotificationsGracePeriodEnabled(boolean enabled) {
        Preferences.prefs().edit().putBoolean(MY_FLIGHTS_NOTIFICATIONS_ENABLE_GRACE_PERIOD, enabled).commit();
    }

    public static boolean isStatusesSaved() {
        return Preferences.prefs().getBoolean(STATUSES_SAVED, false);
    }

    public static void setStatusesSaved(boolean saved) {
        Preferences.prefs().edit().putBoolean(STATUSES_SAVED, saved).commit();
    }

    public static String getMyFlightReferenceNumber(FlightItem flight) {
        // Returns null when no reference number was saved for this flight's internal id. The
        // flight must be non-null because its id builds the key.
        return Preferences.prefs().getString(MY_FLIGHT_REFERENCE_NUMBER_PREFFIX + flight.getInternalId(), null);
    }

    public static void setMyFlightReferenceNumber(FlightItem flight, String referenceNumber) {
        Preferences.prefs().edit().putString(MY_FLIGHT_REFERENCE_NUMBER_PREFFIX + flight.getInternalId(),
                referenceNumber).commit();
    }

    /**
     * Removes the key entirely, so a later getMyFlightReferenceNumber returns null rather than an
     * empty string.
     */
    public static void removeMyFlightReferenceNumber(FlightItem flight) {
        Preferences.prefs().edit().remove(MY_FLIGHT_REFERENCE_NUMBER_PREFFIX
                + flight.getInternalId()).commit();
    }

    public static FlightDirection getFlightsListDirection() {
        // When no direction was ever saved, null is passed to FlightDirection.fromCode, so the
        // first-run result is whatever fromCode gives for null.
        String code = Preferences.prefs().getString(FLIGHTS_LIST_DIRECTION, null);
        return FlightDirection.fromCode(code);
    }

    public static void setFlightsListDirection(FlightDirection direction) {
        // Stores the enum's code field, not its name, so reading it back depends on fromCode
        // recognising the same code. The direction must be non-null.
        Preferences.prefs().edit().putString(FLIGHTS_LIST_DIRECTION, direction.code).commit();
    }

    public static boolean isMyFlightOptionsPopupShown() {
        return Preferences.prefs().getBoolean(POPUP_MY_FLIGHT_OPTIONS_SHOWN, false);
    }

    public static void setMyFlightOptionsPopupShown(boolean shown) {
        Preferences.prefs().edit().putBoolean(POPUP_MY_FLIGHT_OPTIONS_SHOWN, shown).commit();
    }

    public static boolean isMyFlightNotificationsPopupShown() {
        return Preferences.prefs().getBoolean(POPUP_MY_FLIGHT_NOTIFICATIONS_SHOWN, false);
    }

    public static void setMyFlightNotificationsPopupShown(boolean shown) {
        Preferences.prefs().edit().putBoolean(POPUP_MY_FLIGHT_NOTIFICATIONS_SHOWN, shown).commit();
    }
}
