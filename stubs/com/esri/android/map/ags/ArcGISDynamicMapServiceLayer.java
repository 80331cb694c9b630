/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): a layer of a map service's images, which only the
 * renderer would ask for and draw. The sublayers come from the service's description, which the
 * renderer reads; this stand-in reads none, so it knows no sublayers (null).
 */
package com.esri.android.map.ags;

import com.esri.android.map.Layer;
import com.esri.core.io.UserCredentials;

public class ArcGISDynamicMapServiceLayer extends Layer {

	private ArcGISLayerInfo[] mLayers;

	/**
	 * The credentials are for a secured service's images, which this stand-in does not ask for.
	 */
	public ArcGISDynamicMapServiceLayer(String url, UserCredentials credentials) {
		super(url);
	}

	public ArcGISLayerInfo[] getLayers() {
		return mLayers;
	}

}
