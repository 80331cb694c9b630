/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): a feature or a drawn item, its geometry, symbol,
 * attributes and draw order.
 */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.Map;

public class Graphic {

	private final Geometry mGeometry;
	private final Symbol mSymbol;
	private final Map<String, Object> mAttributes;
	private final int mDrawOrder;

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, int drawOrder) {
		mGeometry = geometry;
		mSymbol = symbol;
		mAttributes = attributes;
		mDrawOrder = drawOrder;
	}

	public Geometry getGeometry() {
		return mGeometry;
	}

	public Map<String, Object> getAttributes() {
		return mAttributes;
	}

}
