/*
 * Stand-in for the push registration helper. No push service is reached: register gives the app
 * a random registration id, kept in SharedPreferences, and hands it to the app's
 * GCMIntentService (the class GCMIntentService in the app's package) as a registration intent.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFS_NAME = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Nothing on this device stands in the way of the stand-in.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Throws IllegalStateException when the manifest doesn't declare the app's GCMIntentService.
     */
    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getServiceInfo(getServiceComponent(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Service " + getServiceComponent(context).getClassName()
                    + " is not declared in the manifest");
        }
    }

    /**
     * An app that is registered already keeps its id.
     */
    public static void register(Context context, String... senderIds) {
        String regId = getRegistrationId(context);
        if (regId.length() == 0) regId = UUID.randomUUID().toString();

        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setComponent(getServiceComponent(context));
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /**
     * An empty string when not registered.
     */
    public static String getRegistrationId(Context context) {
        return getPrefs(context).getString(KEY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        getPrefs(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static ComponentName getServiceComponent(Context context) {
        return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
    }

}
