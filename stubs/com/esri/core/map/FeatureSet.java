/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): the features that a query answers, as graphics.
 */
package com.esri.core.map;

public class FeatureSet {

	private final Graphic[] mGraphics;

	public FeatureSet(Graphic[] graphics) {
		mGraphics = graphics;
	}

	public Graphic[] getGraphics() {
		return mGraphics;
	}

}
