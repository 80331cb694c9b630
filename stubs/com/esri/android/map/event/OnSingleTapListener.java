/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): the listener that a map tells a single tap to, in the
 * map view's pixels.
 */
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnSingleTapListener extends Serializable {

	void onSingleTap(float x, float y);

}
