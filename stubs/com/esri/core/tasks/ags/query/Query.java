/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): a feature query, its where clause and whether the
 * answer carries geometry.
 */
package com.esri.core.tasks.ags.query;

public class Query {

	private String mWhere;
	private boolean mReturnGeometry;

	public void setWhere(String where) {
		mWhere = where;
	}

	public String getWhere() {
		return mWhere;
	}

	public void setReturnGeometry(boolean returnGeometry) {
		mReturnGeometry = returnGeometry;
	}

	public boolean isReturnGeometry() {
		return mReturnGeometry;
	}

}
