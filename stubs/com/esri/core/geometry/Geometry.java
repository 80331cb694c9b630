/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): a shape in map coordinates.
 */
package com.esri.core.geometry;

public abstract class Geometry {

}
