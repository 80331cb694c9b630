/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): keeps the client id that the app registers.
 */
package com.esri.android.runtime;

public final class ArcGISRuntime {

	private static String sClientId;

	private ArcGISRuntime() {
	}

	public static void setClientId(String clientId) {
		sClientId = clientId;
	}

}
