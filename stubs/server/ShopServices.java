/*
 * Part of the replacement server for the app's web services (see ReplacementServer): the shops feed (XML) and the images it names.
 */
package server;

import com.sun.net.httpserver.HttpServer;

final class ShopServices {

	void register(HttpServer server) {
	}
}
