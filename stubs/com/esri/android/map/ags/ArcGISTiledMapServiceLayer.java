/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): a layer of a cached map service's tiles, which only the
 * renderer would fetch and draw; here it keeps its service's address.
 */
package com.esri.android.map.ags;

import com.esri.android.map.Layer;
import com.esri.core.io.UserCredentials;

public class ArcGISTiledMapServiceLayer extends Layer {

	/**
	 * The credentials are for a secured service's tiles, which this stand-in does not ask for.
	 */
	public ArcGISTiledMapServiceLayer(String url, UserCredentials credentials) {
		super(url);
	}

}
