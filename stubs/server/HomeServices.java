/*
 * Part of the replacement server for the app's web services (see ReplacementServer): the services
 * of the home screen and the flight details (airport status message, promotions, waiting time,
 * weather, destination pictures, campaigns, webcam) and the flight notification subscriptions.
 * Every reply is worked out from the data files and the time of the request.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HomeServices {

	/**
	 * Dates of the airport status message, in Oslo time.
	 */
	static final DateTimeFormatter MESSAGE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
	static final DateTimeFormatter LOCAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * The fields a subscription is posted with, and the ones that a removal names.
	 */
	static final String[] SUBSCRIBE_FIELDS = {"operatingSystem", "flightId", "iata", "direction", "schedule",
			"applicationIdentifier", "applicationName", "gracePeriod", "pushServiceToken", "language"};
	static final String[] UNSUBSCRIBE_FIELDS = {"operatingSystem", "flightId", "iata", "direction", "schedule",
			"applicationIdentifier", "applicationName", "gracePeriod"};

	/**
	 * Kept subscriptions by applicationIdentifier/flightId/direction/schedule, each with the
	 * fields it was posted with.
	 */
	private final Map<String, Map<String, String>> subscriptions = new LinkedHashMap<>();

	void register(HttpServer server) {
		Replies.route(server, "/feeds/osl/airport-status.xml", this::airportStatus);
		Replies.route(server, "/feeds/osl/promotions.xml", this::promotions);
		Replies.routeUnder(server, "/Api/QueueTime/", this::waitingTime);
		Replies.routeUnder(server, "/services/public/weather/now/", this::weather);
		Replies.routeUnder(server, "/services/public/destination/", this::destination);
		Replies.route(server, "/application/2957/campaigns/get-list", this::campaigns);
		Replies.routeUnder(server, "/campaign-pages/", this::campaignPage);
		Replies.route(server, "/internalservice-1.0/webcams/OSL/0", this::webcam);
		Replies.route(server, "/flightpns-2.0/subscriptions", this::subscriptions);
	}

	/**
	 * A copy of the kept subscriptions.
	 */
	Map<String, Map<String, String>> subscriptions() {
		synchronized (subscriptions) {
			Map<String, Map<String, String>> copy = new LinkedHashMap<>();
			for (Map.Entry<String, Map<String, String>> entry : subscriptions.entrySet()) {
				copy.put(entry.getKey(), Collections.unmodifiableMap(new LinkedHashMap<>(entry.getValue())));
			}
			return Collections.unmodifiableMap(copy);
		}
	}

	private static ZonedDateTime osloNow() {
		return ZonedDateTime.now(FlightFeeds.OSLO);
	}

	/**
	 * GET /feeds/osl/airport-status.xml: of the messages in airportstatus.txt that are published and
	 * valid now, the newest; an empty document when there is none.
	 */
	private void airportStatus(HttpExchange exchange) throws IOException {
		ZonedDateTime now = osloNow();
		ZonedDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
		LocalDate today = now.toLocalDate();
		String[] chosen = null;
		ZonedDateTime chosenPublished = null;
		ZonedDateTime chosenStart = null;
		ZonedDateTime chosenEnd = null;
		for (String[] row : DataFile.rows("airportstatus.txt")) {
			ZonedDateTime published = hour.minusHours(Long.parseLong(row[2]));
			ZonedDateTime start = today.plusDays(Long.parseLong(row[3])).atStartOfDay(FlightFeeds.OSLO);
			ZonedDateTime end = today.plusDays(Long.parseLong(row[4]) + 1).atStartOfDay(FlightFeeds.OSLO).minusSeconds(1);
			boolean current = !published.isAfter(now) && !start.isAfter(now) && !end.isBefore(now);
			if (current && (chosenPublished == null || published.isAfter(chosenPublished))) {
				chosen = row;
				chosenPublished = published;
				chosenStart = start;
				chosenEnd = end;
			}
		}

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<airportStatus>\n");
		if (chosen != null) {
			xml.append("  <message>\n");
			xml.append("    ").append(Replies.element("title", chosen[0])).append('\n');
			xml.append("    ").append(Replies.element("ingress", chosen[1])).append('\n');
			xml.append("    ").append(Replies.element("startdate", MESSAGE_TIME.format(chosenStart))).append('\n');
			xml.append("    ").append(Replies.element("enddate", MESSAGE_TIME.format(chosenEnd))).append('\n');
			xml.append("    ").append(Replies.element("publishDate", MESSAGE_TIME.format(chosenPublished))).append('\n');
			xml.append("  </message>\n");
		}
		xml.append("</airportStatus>\n");
		Replies.xml(exchange, xml.toString());
	}

	/**
	 * GET /feeds/osl/promotions.xml: the products of promotions.txt; imageurl is a path on this server.
	 */
	private void promotions(HttpExchange exchange) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<products>\n");
		for (String[] row : DataFile.rows("promotions.txt")) {
			xml.append("  <product>\n");
			xml.append("    ").append(Replies.element("title", row[0])).append('\n');
			xml.append("    ").append(Replies.element("storename", row[1])).append('\n');
			xml.append("    ").append(Replies.element("imageurl", row[2])).append('\n');
			xml.append("    ").append(Replies.element("price", row[3])).append('\n');
			xml.append("    ").append(Replies.element("niceprice", row[4])).append('\n');
			xml.append("    ").append(Replies.element("isdutyfree", row[5])).append('\n');
			xml.append("    ").append(Replies.element("description", row[6])).append('\n');
			xml.append("  </product>\n");
		}
		xml.append("</products>\n");
		Replies.xml(exchange, xml.toString());
	}

	/**
	 * GET /Api/QueueTime/{code}?language=no: the security queue now, between the minutes that
	 * queue.txt gives for this hour and the next; outdated while the checkpoint is closed ("-").
	 */
	private void waitingTime(HttpExchange exchange) throws IOException {
		String code = Replies.rest(exchange).toUpperCase();
		Map<Integer, String> byHour = new LinkedHashMap<>();
		for (String[] row : DataFile.rows("queue.txt")) {
			if (row[0].equalsIgnoreCase(code)) {
				byHour.put(Integer.parseInt(row[1]), row[2]);
			}
		}
		if (byHour.isEmpty()) {
			Replies.notFound(exchange);
			return;
		}
		ZonedDateTime now = osloNow();
		String here = byHour.getOrDefault(now.getHour(), "-");
		String next = byHour.getOrDefault((now.getHour() + 1) % 24, "-");

		Map<String, String> reply = new LinkedHashMap<>();
		if (here.equals("-")) {
			reply.put("QueueTime", "");
			reply.put("Iata", code);
			reply.put("Lastupdate", LOCAL_TIME.format(now));
			reply.put("Time", "");
			reply.put("MoreOrLess", "");
			reply.put("IsOutdated", "true");
		} else {
			int minutes = Integer.parseInt(here);
			if (!next.equals("-")) {
				minutes += Math.round((Integer.parseInt(next) - minutes) * now.getMinute() / 60f);
			}
			boolean under = minutes < 5;
			reply.put("QueueTime", String.valueOf(minutes));
			reply.put("Iata", code);
			reply.put("Lastupdate", LOCAL_TIME.format(now));
			reply.put("Time", under ? "5" : String.valueOf(minutes));
			reply.put("MoreOrLess", under ? "<" : "ca.");
			reply.put("IsOutdated", "false");
		}
		Replies.json(exchange, 200, reply);
	}

	/**
	 * GET /services/public/weather/now/{code} (Basic auth): the temperature between the day's low
	 * (at 04:00 Oslo time) and high (at 16:00) of weather.txt, and its symbol's picture.
	 */
	private void weather(HttpExchange exchange) throws IOException {
		if (!Replies.hasBasicAuth(exchange)) {
			Replies.text(exchange, 401, "text/plain", "Authorization required");
			return;
		}
		String[] row = DataFile.row("weather.txt", Replies.rest(exchange));
		if (row == null) {
			Replies.notFound(exchange);
			return;
		}
		ZonedDateTime now = osloNow();
		double hour = now.getHour() + now.getMinute() / 60.0;
		double low = Double.parseDouble(row[1]);
		double high = Double.parseDouble(row[2]);
		double temperature = low + (high - low) * (1 - Math.cos(2 * Math.PI * (hour - 4) / 24)) / 2;

		Map<String, Object> weather = new LinkedHashMap<>();
		weather.put("temperature", Math.round(temperature * 10) / 10.0);
		weather.put("symbol", Replies.base(exchange) + "/images/weather/" + row[3] + ".png");
		Replies.json(exchange, 200, Collections.singletonMap("weather", weather));
	}

	/**
	 * GET /services/public/destination/{code} (Basic auth): the picture of the city that
	 * destinations.txt names for the code.
	 */
	private void destination(HttpExchange exchange) throws IOException {
		if (!Replies.hasBasicAuth(exchange)) {
			Replies.text(exchange, 401, "text/plain", "Authorization required");
			return;
		}
		String[] row = DataFile.row("destinations.txt", Replies.rest(exchange));
		if (row == null) {
			Replies.notFound(exchange);
			return;
		}
		String image = Replies.base(exchange) + "/images/destination/"
				+ URLEncoder.encode(row[1].replace(' ', '-'), StandardCharsets.UTF_8) + ".png";
		Map<String, Object> destination = Collections.singletonMap("images", Collections.singletonMap("main_phone", image));
		Replies.json(exchange, 200, Collections.singletonMap("destination", destination));
	}

	/**
	 * GET /application/2957/campaigns/get-list: the campaigns of campaigns.txt that run today,
	 * with their dates, page and banners on this server.
	 */
	private void campaigns(HttpExchange exchange) throws IOException {
		LocalDate today = osloNow().toLocalDate();
		String base = Replies.base(exchange);
		List<Map<String, String>> campaigns = new ArrayList<>();
		for (String[] row : DataFile.rows("campaigns.txt")) {
			LocalDate start = today.plusDays(Long.parseLong(row[2]));
			LocalDate stop = today.plusDays(Long.parseLong(row[3]));
			if (today.isBefore(start) || today.isAfter(stop)) {
				continue;
			}
			Map<String, String> campaign = new LinkedHashMap<>();
			campaign.put("name", row[0]);
			campaign.put("type", row[1]);
			campaign.put("action", base + "/campaign-pages/" + row[4] + ".html");
			campaign.put("start_date", start.toString());
			campaign.put("stop_date", stop.toString());
			campaign.put("stats_name", row[4]);
			campaign.put("phone_banner_image", base + "/images/campaigns/" + row[4] + "-phone.png");
			campaign.put("tablet_banner_image", base + "/images/campaigns/" + row[4] + "-tablet.png");
			campaign.put("open_in", row[5]);
			campaigns.add(campaign);
		}
		Replies.json(exchange, 200, Collections.singletonMap("campaigns", campaigns));
	}

	/**
	 * GET /campaign-pages/{stats_name}.html: the page a campaign opens, with its name and dates.
	 */
	private void campaignPage(HttpExchange exchange) throws IOException {
		String rest = Replies.rest(exchange);
		LocalDate today = osloNow().toLocalDate();
		for (String[] row : DataFile.rows("campaigns.txt")) {
			if (rest.equals(row[4] + ".html")) {
				String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + Replies.esc(row[0])
						+ "</title></head>\n<body><h1>" + Replies.esc(row[0]) + "</h1>\n<p>"
						+ today.plusDays(Long.parseLong(row[2])) + " \u2013 " + today.plusDays(Long.parseLong(row[3]))
						+ "</p></body></html>\n";
				Replies.text(exchange, 200, "text/html", html);
				return;
			}
		}
		Replies.notFound(exchange);
	}

	/**
	 * GET /internalservice-1.0/webcams/OSL/0: a picture of the sky as bright as the hour in Oslo,
	 * with the time on it.
	 */
	private void webcam(HttpExchange exchange) throws IOException {
		ZonedDateTime now = osloNow();
		double hour = now.getHour() + now.getMinute() / 60.0;
		double light = Math.max(0, Math.sin(Math.PI * (hour - 5) / 16));
		Color night = new Color(18, 28, 66);
		Color day = new Color(126, 186, 236);
		Color sky = new Color(
				(int) (night.getRed() + (day.getRed() - night.getRed()) * light),
				(int) (night.getGreen() + (day.getGreen() - night.getGreen()) * light),
				(int) (night.getBlue() + (day.getBlue() - night.getBlue()) * light));
		Replies.png(exchange, Images.png(640, 360, sky, "OSL " + DateTimeFormatter.ofPattern("HH:mm").format(now)));
	}

	/**
	 * /flightpns-2.0/subscriptions (Basic auth): POST with a JSON body keeps a subscription,
	 * DELETE with the fields as query parameters removes it. Both answer statusCode 201; a
	 * malformed request answers 400.
	 */
	private void subscriptions(HttpExchange exchange) throws IOException {
		if (!Replies.hasBasicAuth(exchange)) {
			status(exchange, 401, "Authorization required");
			return;
		}
		String method = exchange.getRequestMethod();
		if (method.equals("POST")) {
			Map<String, String> fields = jsonFields(Replies.body(exchange));
			String problem = fields == null ? "The body must be a JSON object" : problem(fields, SUBSCRIBE_FIELDS);
			if (problem != null) {
				status(exchange, 400, problem);
				return;
			}
			synchronized (subscriptions) {
				subscriptions.put(key(fields), fields);
			}
			status(exchange, 201, "Subscribed to " + fields.get("flightId") + " on " + fields.get("schedule"));
		} else if (method.equals("DELETE")) {
			Map<String, String> fields = Replies.query(exchange);
			String problem = problem(fields, UNSUBSCRIBE_FIELDS);
			if (problem != null) {
				status(exchange, 400, problem);
				return;
			}
			boolean removed;
			synchronized (subscriptions) {
				removed = subscriptions.remove(key(fields)) != null;
			}
			status(exchange, 201, (removed ? "Unsubscribed from " : "No subscription to ") + fields.get("flightId")
					+ " on " + fields.get("schedule"));
		} else {
			exchange.getResponseHeaders().set("Allow", "POST, DELETE");
			status(exchange, 405, "Use POST or DELETE");
		}
	}

	private static String key(Map<String, String> fields) {
		return fields.get("applicationIdentifier") + "/" + fields.get("flightId") + "/"
				+ fields.get("direction") + "/" + fields.get("schedule");
	}

	/**
	 * The body's members as text, or null when it is not a JSON object of plain values.
	 */
	private static Map<String, String> jsonFields(String body) {
		try {
			JsonElement json = JsonParser.parseString(body);
			if (!json.isJsonObject()) {
				return null;
			}
			Map<String, String> fields = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> member : json.getAsJsonObject().entrySet()) {
				if (!member.getValue().isJsonPrimitive()) {
					return null;
				}
				fields.put(member.getKey(), member.getValue().getAsString());
			}
			return fields;
		} catch (JsonParseException e) {
			return null;
		}
	}

	/**
	 * What is wrong with the fields, or null when every named field is there and well formed.
	 */
	private static String problem(Map<String, String> fields, String[] names) {
		for (String name : names) {
			String value = fields.get(name);
			if (value == null || value.isEmpty()) {
				return "Missing " + name;
			}
		}
		if (!fields.get("direction").equals("A") && !fields.get("direction").equals("D")) {
			return "direction must be A or D";
		}
		try {
			LocalDate.parse(fields.get("schedule"));
		} catch (DateTimeParseException e) {
			return "schedule must be yyyy-MM-dd";
		}
		try {
			Integer.parseInt(fields.get("gracePeriod"));
		} catch (NumberFormatException e) {
			return "gracePeriod must be a whole number";
		}
		return null;
	}

	private static void status(HttpExchange exchange, int status, String message) throws IOException {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("statusCode", status);
		reply.put("statusMessage", message);
		Replies.json(exchange, status, reply);
	}
}
