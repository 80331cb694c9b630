/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): the values that a field may take.
 */
package com.esri.core.map;

public abstract class Domain {

}
