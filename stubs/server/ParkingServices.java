/*
 * Part of the replacement server for the app's web services (see ReplacementServer): the parking services (SOAP over POST): the price list and the calculator.
 */
package server;

import com.sun.net.httpserver.HttpServer;

final class ParkingServices {

	void register(HttpServer server) {
	}
}
