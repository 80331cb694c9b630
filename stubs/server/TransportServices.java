/*
 * Part of the replacement server for the app's web services (see ReplacementServer): the public transport services (JSON): places, travel proposals and deviations.
 * Places come from data/places.txt; travel proposals are worked out from the timetable in
 * data/routes.txt for the asked time, places and transport types; deviations from
 * data/deviations.txt.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class TransportServices {

	/**
	 * The time parameter of a travel search, in Oslo time.
	 */
	static final DateTimeFormatter SEARCH_TIME = DateTimeFormatter.ofPattern("ddMMyyyyHHmm");
	/**
	 * Times in the travel proposals: Oslo time without a zone.
	 */
	static final DateTimeFormatter PROPOSAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * The transporttypes names and the Transportation codes of routes.txt.
	 */
	private static final Map<String, Integer> TRANSPORT_TYPES = new LinkedHashMap<>();

	static {
		TRANSPORT_TYPES.put("airportbus", 1);
		TRANSPORT_TYPES.put("bus", 2);
		TRANSPORT_TYPES.put("airporttrain", 4);
		TRANSPORT_TYPES.put("train", 6);
	}

	void register(HttpServer server) {
		Replies.routeUnder(server, "/place/getplaces/", this::places);
		Replies.route(server, "/travel/gettravels/", this::travels);
		Replies.routeUnder(server, "/devirest.svc/json/deviationids/", this::deviations);
	}

	/**
	 * A line of routes.txt.
	 */
	static final class Route {
		String line;
		int transportation;
		int first;
		int last;
		int every;
		int[] stops;
		int[] minutes;

		int index(int place) {
			for (int i = 0; i < stops.length; i++) {
				if (stops[i] == place) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Minutes from the start of a run to the stop at this index, the run going forward (from
		 * the first stop) or back (from the last).
		 */
		int offset(int index, boolean forward) {
			return forward ? minutes[index] : minutes[minutes.length - 1] - minutes[index];
		}
	}

	/**
	 * One ride on a line from one stop to another.
	 */
	static final class Leg {
		Route route;
		int from;
		int to;
		LocalDateTime departure;
		LocalDateTime arrival;
	}

	private static List<Route> routes() {
		List<Route> routes = new ArrayList<>();
		for (String[] row : DataFile.rows("routes.txt")) {
			Route route = new Route();
			route.line = row[0];
			route.transportation = Integer.parseInt(row[1]);
			route.first = minuteOfDay(row[2]);
			route.last = minuteOfDay(row[3]);
			route.every = Integer.parseInt(row[4]);
			String[] stops = row[5].split("\\s+");
			route.stops = new int[stops.length];
			route.minutes = new int[stops.length];
			for (int i = 0; i < stops.length; i++) {
				String[] stop = stops[i].split("@");
				route.stops[i] = Integer.parseInt(stop[0]);
				route.minutes[i] = Integer.parseInt(stop[1]);
			}
			routes.add(route);
		}
		return routes;
	}

	private static int minuteOfDay(String time) {
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/**
	 * GET /place/getplaces/{text}: the places whose name holds the text (ignoring case), those
	 * whose name starts with it first.
	 */
	private void places(HttpExchange exchange) throws IOException {
		String text = Replies.rest(exchange).trim().toLowerCase(Locale.ROOT);
		List<Map<String, Object>> starting = new ArrayList<>();
		List<Map<String, Object>> holding = new ArrayList<>();
		if (!text.isEmpty()) {
			for (String[] row : DataFile.rows("places.txt")) {
				String name = row[1].toLowerCase(Locale.ROOT);
				if (name.startsWith(text)) {
					starting.add(place(row));
				} else if (name.contains(text)) {
					holding.add(place(row));
				}
			}
		}
		starting.addAll(holding);
		Replies.json(exchange, 200, starting);
	}

	private static Map<String, Object> place(String[] row) {
		Map<String, Object> place = new LinkedHashMap<>();
		place.put("ID", Integer.parseInt(row[0]));
		place.put("Name", row[1]);
		place.put("District", row[2]);
		return place;
	}

	/**
	 * GET /travel/gettravels/?time=ddMMyyyyHHmm&fromplace=id&toplace=id&changemargin=m&isafter=true|false&proposals=n&transporttypes=a,b:
	 * the first n proposals leaving at or after the time (isafter=true) or the last n arriving
	 * at or before it (false), up to the end of the next day (from the start of the day before).
	 * Lines of the asked types that call at both places give the proposals; when none does,
	 * two lines that meet at a stop do, with at least changemargin minutes between them. A
	 * proposal that leaves earlier and arrives no sooner than another is left out.
	 */
	private void travels(HttpExchange exchange) throws IOException {
		Map<String, String> query = Replies.query(exchange);
		LocalDateTime time;
		int from;
		int to;
		try {
			time = query.containsKey("time") ? LocalDateTime.parse(query.get("time"), SEARCH_TIME)
					: ZonedDateTime.now(FlightFeeds.OSLO).toLocalDateTime();
			from = Integer.parseInt(query.get("fromplace"));
			to = Integer.parseInt(query.get("toplace"));
		} catch (DateTimeParseException | NumberFormatException e) {
			Replies.text(exchange, 400, "text/plain", "time (ddMMyyyyHHmm), fromplace and toplace are needed");
			return;
		}
		boolean after = !"false".equalsIgnoreCase(query.get("isafter"));
		int count = number(query.get("proposals"), 20);
		int margin = number(query.get("changemargin"), 2);
		Set<Integer> types = new HashSet<>();
		String typeNames = query.get("transporttypes");
		for (String name : typeNames == null ? TRANSPORT_TYPES.keySet().toArray(new String[0]) : typeNames.split(",")) {
			Integer type = TRANSPORT_TYPES.get(name.trim().toLowerCase(Locale.ROOT));
			if (type != null) {
				types.add(type);
			}
		}

		List<Route> routes = new ArrayList<>();
		for (Route route : routes()) {
			if (types.contains(route.transportation)) {
				routes.add(route);
			}
		}
		LocalDate day = time.toLocalDate();
		LocalDateTime start = day.minusDays(1).atStartOfDay();
		LocalDateTime end = day.plusDays(2).atStartOfDay();

		List<List<Leg>> proposals = new ArrayList<>();
		if (from != to) {
			boolean direct = false;
			for (Route route : routes) {
				if (route.index(from) >= 0 && route.index(to) >= 0) {
					direct = true;
					for (Leg leg : legs(route, from, to, day.minusDays(1), day.plusDays(1))) {
						proposals.add(new ArrayList<>(Arrays.asList(leg)));
					}
				}
			}
			if (!direct) {
				for (Route first : routes) {
					for (Route second : routes) {
						if (first == second || first.index(from) < 0 || second.index(to) < 0) {
							continue;
						}
						for (int change : first.stops) {
							if (change == from || change == to || second.index(change) < 0) {
								continue;
							}
							List<Leg> onwards = legs(second, change, to, day.minusDays(1), day.plusDays(2));
							for (Leg leg : legs(first, from, change, day.minusDays(1), day.plusDays(1))) {
								for (Leg next : onwards) {
									if (!next.departure.isBefore(leg.arrival.plusMinutes(margin))) {
										proposals.add(new ArrayList<>(Arrays.asList(leg, next)));
										break;
									}
								}
							}
						}
					}
				}
			}
		}

		List<List<Leg>> asked = new ArrayList<>();
		for (List<Leg> proposal : proposals) {
			LocalDateTime departure = departure(proposal);
			LocalDateTime arrival = arrival(proposal);
			boolean inWindow = after ? !departure.isBefore(time) && departure.isBefore(end)
					: !arrival.isAfter(time) && !departure.isBefore(start);
			if (inWindow) {
				asked.add(proposal);
			}
		}
		List<List<Leg>> best = new ArrayList<>();
		for (List<Leg> proposal : asked) {
			boolean beaten = false;
			for (List<Leg> other : asked) {
				boolean better = !departure(other).isBefore(departure(proposal)) && !arrival(other).isAfter(arrival(proposal))
						&& (departure(other).isAfter(departure(proposal)) || arrival(other).isBefore(arrival(proposal)));
				if (other != proposal && better) {
					beaten = true;
					break;
				}
			}
			if (!beaten) {
				best.add(proposal);
			}
		}
		best.sort(Comparator.comparing(TransportServices::departure).thenComparing(TransportServices::arrival));
		List<List<Leg>> page = after ? best.subList(0, Math.min(count, best.size()))
				: best.subList(Math.max(0, best.size() - count), best.size());

		Map<Integer, Map<String, Object>> places = new LinkedHashMap<>();
		for (String[] row : DataFile.rows("places.txt")) {
			places.put(Integer.parseInt(row[0]), place(row));
		}
		List<String[]> deviations = DataFile.rows("deviations.txt");
		List<Map<String, Object>> travelProposals = new ArrayList<>();
		for (List<Leg> proposal : page) {
			Map<String, Object> travel = new LinkedHashMap<>();
			travel.put("DepartureTime", PROPOSAL_TIME.format(departure(proposal)));
			travel.put("ArrivalTime", PROPOSAL_TIME.format(arrival(proposal)));
			List<Map<String, Object>> stages = new ArrayList<>();
			for (Leg leg : proposal) {
				Map<String, Object> stage = new LinkedHashMap<>();
				stage.put("DepartureStop", places.get(leg.from));
				stage.put("ArrivalStop", places.get(leg.to));
				stage.put("Transportation", leg.route.transportation);
				List<Map<String, Object>> stageDeviations = new ArrayList<>();
				int minute = leg.departure.getHour() * 60 + leg.departure.getMinute();
				for (String[] deviation : deviations) {
					if (deviation[1].equals(leg.route.line) && minute >= minuteOfDay(deviation[2]) && minute < minuteOfDay(deviation[3])) {
						Map<String, Object> id = new LinkedHashMap<>();
						id.put("ID", deviation[0]);
						stageDeviations.add(id);
					}
				}
				stage.put("Deviations", stageDeviations);
				stages.add(stage);
			}
			travel.put("Stages", stages);
			travelProposals.add(travel);
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("TravelProposals", travelProposals);
		Replies.json(exchange, 200, reply);
	}

	private static int number(String value, int fallback) {
		try {
			return value == null ? fallback : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static LocalDateTime departure(List<Leg> proposal) {
		return proposal.get(0).departure;
	}

	private static LocalDateTime arrival(List<Leg> proposal) {
		return proposal.get(proposal.size() - 1).arrival;
	}

	/**
	 * The rides on the route from one of its stops to another, on the days from first to last,
	 * in time order; the route runs forward or back as the stops lie.
	 */
	private static List<Leg> legs(Route route, int from, int to, LocalDate first, LocalDate last) {
		int fromIndex = route.index(from);
		int toIndex = route.index(to);
		boolean forward = fromIndex < toIndex;
		List<Leg> legs = new ArrayList<>();
		for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
			for (int minute = route.first; minute <= route.last; minute += route.every) {
				LocalDateTime run = day.atStartOfDay().plusMinutes(minute);
				Leg leg = new Leg();
				leg.route = route;
				leg.from = from;
				leg.to = to;
				leg.departure = run.plusMinutes(route.offset(fromIndex, forward));
				leg.arrival = run.plusMinutes(route.offset(toIndex, forward));
				legs.add(leg);
			}
		}
		return legs;
	}

	/**
	 * GET /devirest.svc/json/deviationids/{id},{id}: the deviations of deviations.txt with those
	 * ids, each with its lead text; ids that are not known are left out.
	 */
	private void deviations(HttpExchange exchange) throws IOException {
		List<Map<String, Object>> reply = new ArrayList<>();
		for (String id : Replies.rest(exchange).split(",")) {
			String[] row = DataFile.row("deviations.txt", id.trim());
			if (row != null) {
				Map<String, Object> deviation = new LinkedHashMap<>();
				deviation.put("id", row[0]);
				deviation.put("lead", row[4]);
				reply.add(deviation);
			}
		}
		Replies.json(exchange, 200, reply);
	}
}
