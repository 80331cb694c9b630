/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host, so nothing is drawn): a layer that keeps the graphics
 * it is given.
 */
package com.esri.android.map;

import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphicsLayer extends Layer {

	private final List<Graphic> mGraphics = new ArrayList<Graphic>();

	public GraphicsLayer() {
		super(null);
	}

	public void addGraphics(Graphic[] graphics) {
		mGraphics.addAll(Arrays.asList(graphics));
	}

	public void removeAll() {
		mGraphics.clear();
	}

}
