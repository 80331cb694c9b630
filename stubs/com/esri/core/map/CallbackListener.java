/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): the answer to a request, called on a background thread.
 */
package com.esri.core.map;

public interface CallbackListener<V> {

	void onCallback(V result);

	void onError(Throwable e);

}
