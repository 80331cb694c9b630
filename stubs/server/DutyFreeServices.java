/*
 * Part of the replacement server for the app's web services (see ReplacementServer): the duty-free API (JSON): categories, brands, products, search and images.
 */
package server;

import com.sun.net.httpserver.HttpServer;

final class DutyFreeServices {

	void register(HttpServer server) {
	}
}
