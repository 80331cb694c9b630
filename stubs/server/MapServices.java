/*
 * Part of the replacement server for the app's web services (see ReplacementServer): the indoor map's feature layers (ArcGIS REST JSON) and the map shops service (JSON).
 */
package server;

import com.sun.net.httpserver.HttpServer;

final class MapServices {

	void register(HttpServer server) {
	}
}
