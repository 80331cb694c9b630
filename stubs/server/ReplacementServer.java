/*
 * Replacement server for the app's web services, which can't be reached here. It answers the
 * app's requests with the paths, parameters and formats that the app's parsers read, working out
 * every reply from its data files (data/, beside these classes) and the time of the request.
 * One class per area registers that area's paths: FlightFeeds, HomeServices, Images,
 * ParkingServices, TransportServices, DutyFreeServices, ShopServices, MapServices.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReplacementServer {

	private final HttpServer http;
	private final ExecutorService pool;
	private final HomeServices homeServices = new HomeServices();

	private ReplacementServer(HttpServer http, ExecutorService pool) {
		this.http = http;
		this.pool = pool;
	}

	/**
	 * Starts a server on 127.0.0.1 at the port (0 for a free one).
	 */
	public static ReplacementServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService pool = Executors.newFixedThreadPool(4, runnable -> {
			Thread thread = new Thread(runnable, "replacement-server");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(pool);

		ReplacementServer server = new ReplacementServer(http, pool);
		new FlightFeeds().register(http);
		server.homeServices.register(http);
		new Images().register(http);
		new ParkingServices().register(http);
		new TransportServices().register(http);
		new DutyFreeServices().register(http);
		new ShopServices().register(http);
		new MapServices().register(http);
		http.start();
		return server;
	}

	/**
	 * "http://127.0.0.1:port".
	 */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/**
	 * The flight notification subscriptions kept now, by
	 * "applicationIdentifier/flightId/direction/schedule", each with the fields it was posted
	 * with; a copy.
	 */
	public Map<String, Map<String, String>> subscriptions() {
		return homeServices.subscriptions();
	}

	/**
	 * Starts the server on the port given (8099 when none is) and prints its address.
	 */
	public static void main(String[] args) throws IOException {
		ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println(server.url());
	}
}
