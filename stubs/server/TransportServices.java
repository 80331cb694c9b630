/*
 * Part of the replacement server for the app's web services (see ReplacementServer): the public transport services (JSON): places, travel proposals and deviations.
 */
package server;

import com.sun.net.httpserver.HttpServer;

final class TransportServices {

	void register(HttpServer server) {
	}
}
