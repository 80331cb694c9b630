/*
 * Part of the replacement server for the app's web services (see ReplacementServer): what every
 * area shares to register its handlers, read requests and write replies.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Replies {

	private static final Gson GSON = new Gson();

	private Replies() {
	}

	/**
	 * Answers requests for exactly this path; any longer path under it answers 404.
	 */
	static void route(HttpServer server, final String path, final HttpHandler handler) {
		server.createContext(path, guarded(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestURI().getPath().equals(path)) {
					handler.handle(exchange);
				} else {
					notFound(exchange);
				}
			}
		}));
	}

	/**
	 * Answers requests for every path that starts with this prefix (which ends with "/"); the
	 * handler reads the rest of the path with {@link #rest}.
	 */
	static void routeUnder(HttpServer server, String prefix, HttpHandler handler) {
		server.createContext(prefix, guarded(handler));
	}

	/**
	 * The part of the request's path after its context's prefix, decoded.
	 */
	static String rest(HttpExchange exchange) {
		return exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
	}

	private static HttpHandler guarded(final HttpHandler handler) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					handler.handle(exchange);
				} catch (RuntimeException | IOException e) {
					e.printStackTrace();
					text(exchange, 500, "text/plain", "Server error: " + e);
				} finally {
					exchange.close();
				}
			}
		};
	}

	/**
	 * The query's parameters, decoded; a repeated name keeps its first value.
	 */
	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new LinkedHashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = decode(eq < 0 ? pair : pair.substring(0, eq));
				String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
				params.putIfAbsent(name, value);
			}
		}
		return params;
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * "http://host:port" as the client named this server in its Host header, for absolute
	 * addresses in replies.
	 */
	static String base(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) {
			host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
		}
		return "http://" + host;
	}

	static boolean hasBasicAuth(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		return auth != null && auth.startsWith("Basic ") && auth.length() > "Basic ".length();
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/**
	 * Text in UTF-8, the charset named in the Content-Type.
	 */
	static void text(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void xml(HttpExchange exchange, String xml) throws IOException {
		text(exchange, 200, "text/xml", xml);
	}

	static void json(HttpExchange exchange, int status, Object tree) throws IOException {
		text(exchange, status, "application/json", GSON.toJson(tree));
	}

	static void png(HttpExchange exchange, byte[] png) throws IOException {
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		send(exchange, 200, "image/png", png);
	}

	static void notFound(HttpExchange exchange) throws IOException {
		text(exchange, 404, "text/plain", "Not found: " + exchange.getRequestURI().getPath());
	}

	/**
	 * Escapes text for an XML element or a double-quoted attribute.
	 */
	static String esc(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * "<name>text</name>", escaped.
	 */
	static String element(String name, String text) {
		return "<" + name + ">" + esc(text) + "</" + name + ">";
	}
}
