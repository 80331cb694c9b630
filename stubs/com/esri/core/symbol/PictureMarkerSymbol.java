/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): a point drawn as a picture, keeping its drawable.
 */
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {

	private final Drawable mDrawable;

	public PictureMarkerSymbol(Drawable drawable) {
		mDrawable = drawable;
	}

}
