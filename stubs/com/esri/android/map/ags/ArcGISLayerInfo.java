/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): a sublayer of a dynamic map service, and whether it is
 * shown.
 */
package com.esri.android.map.ags;

public class ArcGISLayerInfo {

	private boolean mVisible = true;

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

}
