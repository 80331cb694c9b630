/*
 * Takes tagged traffic reports, either as an HTTP response or as a byte length.
 */
package no.ixsalio.osl.ws;

import org.apache.http.HttpResponse;

public class TrafficCounter {

	public static void add(String tag, HttpResponse resp) {
	}

	public static void add(String tag, long length) {
	}

}
