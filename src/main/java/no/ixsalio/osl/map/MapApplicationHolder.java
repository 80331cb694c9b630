/*
 * Performs process-wide map setup in onCreate: it sets the ArcGIS runtime client id, initialises
 * the events bus and keeps the context for getAppContext, which returns null until onCreate has
 * run.
 */
package no.ixsalio.osl.map;

import android.content.Context;

import com.azcltd.fluffyevents.EventsBus;
import com.esri.android.runtime.ArcGISRuntime;

public class MapApplicationHolder {

    private static Context sAppContext;

    public static void onCreate(Context appContext, String arcGisRuntimeClientId) {
        ArcGISRuntime.setClientId(arcGisRuntimeClientId);
        EventsBus.init(appContext);

        sAppContext = appContext;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

}
