/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): how a graphic is drawn.
 */
package com.esri.core.symbol;

public interface Symbol {

}
