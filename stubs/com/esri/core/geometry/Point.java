/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): a point in map coordinates.
 */
package com.esri.core.geometry;

public class Point extends Geometry {

	private final double mX;
	private final double mY;

	public Point(double x, double y) {
		mX = x;
		mY = y;
	}

	public double getX() {
		return mX;
	}

	public double getY() {
		return mY;
	}

}
