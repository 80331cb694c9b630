package no.ixsalio.osl.ws;

import java.net.InetSocketAddress;
import java.net.URI;

/**
 * Where the app's web services are. The JVM system property "osl.server" (for example
 * http://127.0.0.1:8099), when set, replaces the scheme, host and port of every remote address
 * the app calls; path and query are kept. When it is unset the code's own addresses stay.
 */
public class ServerSetting {

	public static String url(String address) {
		String server = System.getProperty("osl.server");
		if (server == null || address == null) return address;

		// "https://host:443/path?query" keeps "/path?query"
		int hostStart = address.indexOf("://") + 3;
		int pathStart = hostStart;
		while (pathStart < address.length() && "/?#".indexOf(address.charAt(pathStart)) < 0) pathStart++;
		return server + address.substring(pathStart);
	}

	public static InetSocketAddress socketAddress(String host, int port) {
		URI uri = URI.create(url("http://" + host + ":" + port));
		return new InetSocketAddress(uri.getHost(), uri.getPort());
	}
}
