/*
 * Part of the replacement server for the app's web services (see ReplacementServer): the flight
 * feeds (XML). The daily schedule in data/flights.txt is laid out over the days from yesterday to
 * a week ahead, and each flight's status is worked out from its time against now.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class FlightFeeds {

	static final ZoneId OSLO = ZoneId.of("Europe/Oslo");
	/**
	 * Times in the feeds: UTC with a trailing Z.
	 */
	static final DateTimeFormatter FEED_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
	/**
	 * The ScheduleDate parameter: UTC without a zone.
	 */
	static final DateTimeFormatter REQUEST_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * A new time (status E) is given from this long before the scheduled time.
	 */
	private static final Duration NEW_TIME_NOTICE = Duration.ofHours(6);
	private static final int FIRST_DAY = -1;
	private static final int LAST_DAY = 7;

	void register(HttpServer server) {
		Replies.route(server, "/XmlFeed.asp", this::flights);
		Replies.route(server, "/XmlFeedAtTheAirport.asp", this::flight);
		Replies.route(server, "/flightStatuses.asp", exchange -> statuses(exchange, "flight", "flightStatus", "statusText"));
		Replies.route(server, "/beltStatuses.asp", exchange -> statuses(exchange, "belt", "beltStatus", "beltStatusText"));
		Replies.route(server, "/gateStatuses.asp", exchange -> statuses(exchange, "gate", "gateStatus", "gateStatusText"));
		Replies.route(server, "/airportNames.asp", exchange -> names(exchange, "airports.txt", "airportNames", "airportName"));
		Replies.route(server, "/airlineNames.asp", exchange -> names(exchange, "airlines.txt", "airlineNames", "airlineName"));
	}

	/**
	 * One flight of the schedule on one day, with what the server works out for it at a moment.
	 */
	static final class Flight {
		String airline;
		String flightId;
		String direction;
		String airport;
		String via;
		String checkIn;
		String gate;
		String belt;
		boolean cancelled;
		int delayMinutes;
		Instant schedule;
		String statusCode;
		Instant statusTime;
		String gateStatus = "-";
		String beltStatus = "-";

		Instant actual() {
			return schedule.plus(Duration.ofMinutes(delayMinutes));
		}
	}

	/**
	 * GET /XmlFeed.asp?TimeFrom=h&TimeTo=h&airport=OSL&direction=A|D: the flights of that
	 * direction (both when none is given) scheduled from TimeFrom hours before now to TimeTo
	 * hours after it, in time order.
	 */
	private void flights(HttpExchange exchange) throws IOException {
		Map<String, String> query = Replies.query(exchange);
		Instant now = Instant.now();
		Instant from = now.minus(Duration.ofHours(hours(query.get("TimeFrom"), 1)));
		Instant to = now.plus(Duration.ofHours(hours(query.get("TimeTo"), 7)));
		String direction = query.get("direction");
		String airport = query.getOrDefault("airport", "OSL");

		List<Flight> flights = new ArrayList<>();
		if (airport.equalsIgnoreCase("OSL")) {
			for (Flight flight : schedule(now)) {
				boolean inWindow = !flight.schedule.isBefore(from) && !flight.schedule.isAfter(to);
				if (inWindow && (direction == null || direction.isEmpty() || direction.equalsIgnoreCase(flight.direction))) {
					flights.add(flight);
				}
			}
		}
		Replies.xml(exchange, document(flights, now, false));
	}

	private static long hours(String value, long fallback) {
		try {
			return value == null ? fallback : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * GET /XmlFeedAtTheAirport.asp?airport=OSL&flightID=id&ScheduleDate=yyyy-MM-ddTHH:mm:ss&direction=A|D:
	 * the flight with that id and direction on the Oslo day of ScheduleDate (read as UTC), with
	 * its gate and belt status; a document without a flight when there is none.
	 */
	private void flight(HttpExchange exchange) throws IOException {
		Map<String, String> query = Replies.query(exchange);
		String flightId = query.get("flightID");
		String direction = query.get("direction");
		String date = query.get("ScheduleDate");
		LocalDate day;
		try {
			day = LocalDateTime.parse(date == null ? "" : date.trim(), REQUEST_TIME).atZone(ZoneOffset.UTC).withZoneSameInstant(OSLO).toLocalDate();
		} catch (DateTimeParseException e) {
			Replies.text(exchange, 400, "text/plain", "ScheduleDate must be yyyy-MM-ddTHH:mm:ss");
			return;
		}
		if (flightId == null || direction == null) {
			Replies.text(exchange, 400, "text/plain", "flightID and direction are needed");
			return;
		}

		Instant now = Instant.now();
		List<Flight> found = new ArrayList<>();
		String airport = query.getOrDefault("airport", "OSL");
		if (airport.equalsIgnoreCase("OSL")) {
			for (Flight flight : schedule(now)) {
				if (flight.flightId.equals(flightId.trim()) && flight.direction.equals(direction.trim())
						&& flight.schedule.atZone(OSLO).toLocalDate().equals(day)) {
					found.add(flight);
					break;
				}
			}
		}
		Replies.xml(exchange, document(found, now, true));
	}

	/**
	 * Every flight of data/flights.txt on every day from yesterday to a week ahead (Oslo days),
	 * in time order, with the statuses they have at now.
	 */
	static List<Flight> schedule(Instant now) {
		List<String[]> rows = DataFile.rows("flights.txt");
		List<String[]> statusRows = DataFile.rows("statuses.txt");
		LocalDate today = now.atZone(OSLO).toLocalDate();
		List<Flight> flights = new ArrayList<>();
		for (int day = FIRST_DAY; day <= LAST_DAY; day++) {
			LocalDate date = today.plusDays(day);
			for (String[] row : rows) {
				Flight flight = new Flight();
				flight.schedule = ZonedDateTime.of(date, LocalTime.parse(row[0]), OSLO).toInstant();
				flight.airline = row[1];
				flight.flightId = row[2];
				flight.direction = row[3];
				flight.airport = row[4];
				flight.via = row[5];
				flight.checkIn = row[6];
				flight.gate = row[7];
				flight.belt = row[8];
				flight.cancelled = row[9].equals("C");
				flight.delayMinutes = row[9].startsWith("+") ? Integer.parseInt(row[9].substring(1)) : 0;
				work(flight, now, statusRows);
				flights.add(flight);
			}
		}
		flights.sort(Comparator.comparing((Flight f) -> f.schedule).thenComparing(f -> f.flightId));
		return flights;
	}

	/**
	 * Status: C for a cancelled flight; A or D with its actual time once that has passed; E with
	 * the new time for a delayed flight from six hours before its scheduled time; none otherwise.
	 * Gate status (departures) and belt status (arrivals): the code of statuses.txt whose minutes
	 * from the actual time hold now.
	 */
	private static void work(Flight flight, Instant now, List<String[]> statusRows) {
		Instant actual = flight.actual();
		if (flight.cancelled) {
			flight.statusCode = "C";
			return;
		}
		if (!actual.isAfter(now)) {
			flight.statusCode = flight.direction.equals("A") ? "A" : "D";
			flight.statusTime = actual;
		} else if (flight.delayMinutes > 0 && flight.schedule.isBefore(now.plus(NEW_TIME_NOTICE))) {
			flight.statusCode = "E";
			flight.statusTime = actual;
		}
		long minutes = Math.floorDiv(now.getEpochSecond() - actual.getEpochSecond(), 60);
		String timed = timedStatus(statusRows, flight.direction.equals("A") ? "belt" : "gate", minutes);
		if (flight.direction.equals("A")) {
			flight.beltStatus = timed;
		} else {
			flight.gateStatus = timed;
		}
	}

	private static String timedStatus(List<String[]> statusRows, String kind, long minutes) {
		for (String[] row : statusRows) {
			if (row[0].equals(kind) && !row[4].isEmpty()
					&& Long.parseLong(row[4]) <= minutes && minutes < Long.parseLong(row[5])) {
				return row[1];
			}
		}
		return "-";
	}

	private static String document(List<Flight> flights, Instant now, boolean withGateAndBelt) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<airport name=\"OSL\">\n");
		xml.append("  <flights lastUpdate=\"").append(FEED_TIME.format(now)).append("\">\n");
		for (Flight flight : flights) {
			xml.append("    <flight>\n");
			xml.append("      ").append(Replies.element("airline", flight.airline)).append('\n');
			xml.append("      ").append(Replies.element("flight_id", flight.flightId)).append('\n');
			xml.append("      ").append(Replies.element("schedule_time", FEED_TIME.format(flight.schedule))).append('\n');
			xml.append("      ").append(Replies.element("arr_dep", flight.direction)).append('\n');
			xml.append("      ").append(Replies.element("airport", flight.airport)).append('\n');
			optional(xml, "via_airport", flight.via);
			optional(xml, "check_in", flight.checkIn);
			optional(xml, "gate", flight.gate);
			optional(xml, "belt", flight.belt);
			if (flight.statusCode != null) {
				xml.append("      <status code=\"").append(flight.statusCode).append('"');
				if (flight.statusTime != null) {
					xml.append(" time=\"").append(FEED_TIME.format(flight.statusTime)).append('"');
				}
				xml.append("/>\n");
			}
			if (withGateAndBelt) {
				xml.append("      ").append(Replies.element("gate_status", flight.gateStatus)).append('\n');
				xml.append("      ").append(Replies.element("belt_status", flight.beltStatus)).append('\n');
			}
			xml.append("    </flight>\n");
		}
		xml.append("  </flights>\n");
		xml.append("</airport>\n");
		return xml.toString();
	}

	private static void optional(StringBuilder xml, String name, String text) {
		if (!text.isEmpty()) {
			xml.append("      ").append(Replies.element(name, text)).append('\n');
		}
	}

	/**
	 * GET /flightStatuses.asp, /beltStatuses.asp, /gateStatuses.asp: the codes of that kind in
	 * statuses.txt, with their English and Norwegian texts.
	 */
	private void statuses(HttpExchange exchange, String kind, String element, String textPrefix) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<statusInfo>\n  <").append(element).append("List>\n");
		for (String[] row : DataFile.rows("statuses.txt")) {
			if (row[0].equals(kind)) {
				xml.append("    <").append(element)
						.append(" code=\"").append(Replies.esc(row[1]))
						.append("\" ").append(textPrefix).append("En=\"").append(Replies.esc(row[2]))
						.append("\" ").append(textPrefix).append("No=\"").append(Replies.esc(row[3]))
						.append("\"/>\n");
			}
		}
		xml.append("  </").append(element).append("List>\n</statusInfo>\n");
		Replies.xml(exchange, xml.toString());
	}

	/**
	 * GET /airportNames.asp, /airlineNames.asp: every code and name of the data file.
	 */
	private void names(HttpExchange exchange, String file, String root, String element) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append('<').append(root).append(">\n");
		for (String[] row : DataFile.rows(file)) {
			xml.append("  <").append(element)
					.append(" code=\"").append(Replies.esc(row[0]))
					.append("\" name=\"").append(Replies.esc(row[1]))
					.append("\"/>\n");
		}
		xml.append("</").append(root).append(">\n");
		Replies.xml(exchange, xml.toString());
	}
}
