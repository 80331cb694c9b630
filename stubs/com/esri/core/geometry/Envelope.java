/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): the rectangle, in map coordinates, around the points
 * it is given.
 */
package com.esri.core.geometry;

public class Envelope extends Geometry {

	private double mXMin;
	private double mYMin;
	private double mXMax;
	private double mYMax;

	public Envelope(Point point) {
		mXMin = mXMax = point.getX();
		mYMin = mYMax = point.getY();
	}

	public void merge(Point point) {
		mXMin = Math.min(mXMin, point.getX());
		mYMin = Math.min(mYMin, point.getY());
		mXMax = Math.max(mXMax, point.getX());
		mYMax = Math.max(mYMax, point.getY());
	}

	public Point getCenter() {
		return new Point((mXMin + mXMax) / 2, (mYMin + mYMax) / 2);
	}

	public double getWidth() {
		return mXMax - mXMin;
	}

	public double getHeight() {
		return mYMax - mYMin;
	}

}
