/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): a feature layer's field, its name and its domain (null
 * when it has none).
 */
package com.esri.core.map;

public class Field {

	private final String mName;
	private final Domain mDomain;

	public Field(String name, Domain domain) {
		mName = name;
		mDomain = domain;
	}

	public String getName() {
		return mName;
	}

	public Domain getDomain() {
		return mDomain;
	}

}
