/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): the listener that a map or a layer tells its status to,
 * on the main thread.
 */
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnStatusChangedListener extends Serializable {

	enum STATUS {
		INITIALIZED,
		INITIALIZATION_FAILED,
		LAYER_LOADING_FAILED
	}

	void onStatusChanged(Object source, STATUS status);

}
