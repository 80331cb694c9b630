/*
 * Part of the replacement server for the app's web services (see ReplacementServer): the indoor
 * map's POI feature layers, one per direction (ArcGIS REST JSON: the layer's description with
 * its fields and coded-value domains, and its query, filtered by the where clause), and the map
 * shops service (JSON). Every reply is worked out from the data files mappoi.txt,
 * mapcategories.txt, mapareas.txt, mapshops.txt and mapshophours.txt.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the indoor map's POI layer and shop requests from data files. register binds one layer
 * description and one query route per direction. Both layer and query build their field list from
 * fields(). query parses the where clause into a Where tree, keeps only the mappoi.txt rows of its
 * direction that the tree selects, and shows the fields asked for. shops pairs each row of
 * mapshops.txt with the rows of mapshophours.txt that share its id.
 */
final class MapServices {

	private static final String LAYERS = "/oslgis/rest/services/Poi/";
	private static final String SHOPS = "/airportservice-1.0/service/shop/json/";

	/**
	 * The language suffixes of the layers' fields, in the order of the names' columns in the
	 * category and area files (after the code).
	 */
	private static final String[] LANGUAGES = {"NORSK", "ENGELSK"};
	private static final Gson WITH_NULLS = new GsonBuilder().serializeNulls().create();
	private static final Map<String, Object> SPATIAL_REFERENCE = Collections.singletonMap("wkid", 25832);

	void register(HttpServer server) {
		Replies.route(server, LAYERS + "POI_Arrival/MapServer/0", exchange -> layer(exchange, "POI_Arrival"));
		Replies.route(server, LAYERS + "POI_Departure/MapServer/0", exchange -> layer(exchange, "POI_Departure"));
		Replies.route(server, LAYERS + "POI_Arrival/MapServer/0/query", exchange -> query(exchange, "A"));
		Replies.route(server, LAYERS + "POI_Departure/MapServer/0/query", exchange -> query(exchange, "D"));
		Replies.routeUnder(server, SHOPS, this::shops);
	}

	/**
	 * GET .../Poi/POI_{Arrival|Departure}/MapServer/0?f=json: the layer's description, with its
	 * fields; the sub-category and area fields of each language have the coded values of
	 * mapcategories.txt and mapareas.txt.
	 */
	private void layer(HttpExchange exchange, String name) throws IOException {
		Map<String, Object> layer = new LinkedHashMap<>();
		layer.put("id", 0);
		layer.put("name", name);
		layer.put("type", "Feature Layer");
		layer.put("geometryType", "esriGeometryPoint");
		layer.put("objectIdField", "POIID");
		layer.put("displayField", "NAVN_NORSK");
		layer.put("capabilities", "Query");
		layer.put("fields", fields());
		Replies.json(exchange, 200, layer);
	}

	private static List<Map<String, Object>> fields() {
		List<Map<String, Object>> fields = new ArrayList<>();
		fields.add(field("POIID", "esriFieldTypeOID", null));
		for (int lang = 0; lang < LANGUAGES.length; lang++) {
			String suffix = LANGUAGES[lang];
			fields.add(field("SUB_KATEGORI_" + suffix, "esriFieldTypeSmallInteger", domain("Kategori_" + suffix, "mapcategories.txt", lang + 1)));
			fields.add(field("OMRADE_" + suffix, "esriFieldTypeSmallInteger", domain("Omrade_" + suffix, "mapareas.txt", lang + 1)));
			fields.add(field("INFOID_" + suffix, "esriFieldTypeInteger", null));
			fields.add(field("NAVN_" + suffix, "esriFieldTypeString", null));
			fields.add(field("ALIAS_LISTE_" + suffix, "esriFieldTypeString", null));
		}
		return fields;
	}

	private static Map<String, Object> field(String name, String type, Map<String, Object> domain) {
		Map<String, Object> field = new LinkedHashMap<>();
		field.put("name", name);
		field.put("type", type);
		field.put("alias", name);
		field.put("domain", domain);
		return field;
	}

	private static Map<String, Object> domain(String name, String file, int column) {
		List<Map<String, Object>> values = new ArrayList<>();
		for (String[] row : DataFile.rows(file)) {
			Map<String, Object> value = new LinkedHashMap<>();
			value.put("name", row[column]);
			value.put("code", Integer.parseInt(row[0]));
			values.add(value);
		}
		Map<String, Object> domain = new LinkedHashMap<>();
		domain.put("type", "codedValue");
		domain.put("name", name);
		domain.put("codedValues", values);
		return domain;
	}

	/**
	 * GET .../MapServer/0/query?where=..&outFields=*|a,b&returnGeometry=true|false&f=json: the
	 * direction's POIs of mappoi.txt that the where clause selects, with the fields asked for
	 * (POIID alone when none are) and their points. A clause or field that can't be read answers
	 * the REST interface's error object.
	 */
	private void query(HttpExchange exchange, String direction) throws IOException {
		// Only where, outFields and returnGeometry are read. Parameters such as objectIds, a
		// geometry filter or paging have no effect here, unlike the ArcGIS REST API, which applies
		// them. The reply is JSON whatever f says, while the REST API answers HTML when f is html
		// or missing.
		Map<String, String> params = Replies.query(exchange);
		String where = params.get("where");
		if (where == null || where.trim().isEmpty()) {
			error(exchange, "'where' parameter is invalid");
			return;
		}
		List<String> names = new ArrayList<>();
		for (Map<String, Object> field : fields()) {
			names.add((String) field.get("name"));
		}
		List<String> outFields = new ArrayList<>();
		String out = params.getOrDefault("outFields", "").trim();
		if (out.equals("*")) {
			outFields.addAll(names);
		} else if (out.isEmpty()) {
			outFields.add("POIID");
		} else {
			for (String name : out.split(",")) {
				String known = find(names, name.trim());
				if (known == null) {
					error(exchange, "Invalid field: " + name.trim());
					return;
				}
				outFields.add(known);
			}
		}
		boolean geometry = !"false".equalsIgnoreCase(params.get("returnGeometry"));

		Where clause;
		try {
			clause = new Where(where, names);
		} catch (IllegalArgumentException e) {
			error(exchange, "Invalid where clause: " + e.getMessage());
			return;
		}
		List<Map<String, Object>> features = new ArrayList<>();
		for (String[] row : DataFile.rows("mappoi.txt")) {
			if (!row[0].equals(direction)) {
				continue;
			}
			Map<String, Object> attributes = attributes(row);
			if (!clause.matches(attributes)) {
				continue;
			}
			Map<String, Object> shown = new LinkedHashMap<>();
			for (String name : outFields) {
				shown.put(name, attributes.get(name));
			}
			Map<String, Object> feature = new LinkedHashMap<>();
			feature.put("attributes", shown);
			if (geometry) {
				Map<String, Object> point = new LinkedHashMap<>();
				point.put("x", Double.parseDouble(row[9]));
				point.put("y", Double.parseDouble(row[10]));
				feature.put("geometry", point);
			}
			features.add(feature);
		}

		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("objectIdFieldName", "POIID");
		reply.put("geometryType", "esriGeometryPoint");
		reply.put("spatialReference", SPATIAL_REFERENCE);
		reply.put("features", features);
		// A feature's null attributes are kept (Replies.json would leave them out)
		Replies.text(exchange, 200, "application/json", WITH_NULLS.toJson(reply));
	}

	/**
	 * A row of mappoi.txt as the layer's attributes: the category, area and info id are the same
	 * codes in both languages; an empty field is null.
	 */
	private static Map<String, Object> attributes(String[] row) {
		Map<String, Object> attributes = new LinkedHashMap<>();
		attributes.put("POIID", Integer.parseInt(row[1]));
		for (int lang = 0; lang < LANGUAGES.length; lang++) {
			String suffix = LANGUAGES[lang];
			attributes.put("SUB_KATEGORI_" + suffix, number(row[2]));
			attributes.put("OMRADE_" + suffix, number(row[3]));
			attributes.put("INFOID_" + suffix, number(row[4]));
			attributes.put("NAVN_" + suffix, text(row[5 + lang]));
			attributes.put("ALIAS_LISTE_" + suffix, text(row[7 + lang].replace(';', '|')));
		}
		return attributes;
	}

	private static Integer number(String field) {
		return field.isEmpty() ? null : Integer.valueOf(field);
	}

	private static String text(String field) {
		return field.isEmpty() ? null : field;
	}

	private static String find(List<String> names, String name) {
		for (String known : names) {
			if (known.equalsIgnoreCase(name)) {
				return known;
			}
		}
		return null;
	}

	/**
	 * The REST interface tells an error in an object of its own, with status 200.
	 */
	private static void error(HttpExchange exchange, String detail) throws IOException {
		Map<String, Object> error = new LinkedHashMap<>();
		error.put("code", 400);
		error.put("message", "Unable to complete operation.");
		error.put("details", Collections.singletonList(detail));
		Replies.json(exchange, 200, Collections.singletonMap("error", error));
	}

	/**
	 * GET /airportservice-1.0/service/shop/json/{en|no}/osl (Basic auth): the shops of
	 * mapshops.txt with their opening hours from mapshophours.txt, in the language asked for;
	 * pictures are paths on this server.
	 */
	private void shops(HttpExchange exchange) throws IOException {
		if (!Replies.hasBasicAuth(exchange)) {
			Replies.text(exchange, 401, "text/plain", "Authorization required");
			return;
		}
		String[] path = Replies.rest(exchange).split("/");
		int lang = path.length == 2 && path[1].equals("osl") ? Arrays.asList("en", "no").indexOf(path[0]) : -1;
		if (lang < 0) {
			Replies.notFound(exchange);
			return;
		}

		List<Map<String, Object>> shops = new ArrayList<>();
		for (String[] row : DataFile.rows("mapshops.txt")) {
			List<Map<String, Object>> hours = new ArrayList<>();
			for (String[] hour : DataFile.rows("mapshophours.txt")) {
				if (hour[0].equals(row[0])) {
					Map<String, Object> openinghour = new LinkedHashMap<>();
					openinghour.put("day", hour[1 + lang]);
					openinghour.put("time", hour[3]);
					hours.add(openinghour);
				}
			}
			List<Map<String, Object>> products = new ArrayList<>();
			for (String picture : row[4].split(",")) {
				products.add(Collections.singletonMap("productimage", picture(picture)));
			}

			Map<String, Object> shop = new LinkedHashMap<>();
			shop.put("id", Integer.parseInt(row[0]));
			shop.put("name", row[1]);
			shop.put("description", row[5 + lang]);
			shop.put("logo", picture(row[3]));
			shop.put("phone", text(row[2]));
			shop.put("openinghours", Collections.singletonMap("openinghour", hours));
			shop.put("products", Collections.singletonMap("product", products));
			shops.add(shop);
		}
		Replies.json(exchange, 200, Collections.singletonMap("shoplist", Collections.singletonMap("shop", shops)));
	}

	private static String picture(String name) {
		return "/images/mapshops/" + name + ".png";
	}

	/**
	 * A where clause of the REST interface's SQL: comparisons (=, <>, !=, <, <=, >, >=) of fields,
	 * numbers and 'texts', IN (..), LIKE with % and _, IS [NOT] NULL, joined by AND, OR, NOT and
	 * brackets. A comparison with a null value is false.
	 */
	static final class Where {

		private static final Pattern TOKEN = Pattern.compile(
				"\\s*(?:('(?:[^']|'')*')|(\\d+(?:\\.\\d+)?)|([A-Za-z_][A-Za-z0-9_]*)|(<>|!=|<=|>=|[=<>(),]))");

		private final List<String> tokens = new ArrayList<>();
		private final List<String> fieldNames;
		private int at;
		private final Node root;

		Where(String clause, List<String> fieldNames) {
			this.fieldNames = fieldNames;
			Matcher m = TOKEN.matcher(clause);
			int end = 0;
			while (end < clause.length() && m.find(end) && m.start() == end) {
				tokens.add(m.group().trim());
				end = m.end();
			}
			if (!clause.substring(end).trim().isEmpty()) {
				throw new IllegalArgumentException("cannot read '" + clause.substring(end).trim() + "'");
			}
			root = or();
			if (at < tokens.size()) {
				throw new IllegalArgumentException("unexpected '" + tokens.get(at) + "'");
			}
		}

		boolean matches(Map<String, Object> attributes) {
			return Boolean.TRUE.equals(root.value(attributes));
		}

		private interface Node {
			Object value(Map<String, Object> attributes);
		}

		private String peek() {
			return at < tokens.size() ? tokens.get(at) : "";
		}

		private boolean accept(String word) {
			if (peek().equalsIgnoreCase(word)) {
				at++;
				return true;
			}
			return false;
		}

		private void expect(String word) {
			if (!accept(word)) {
				throw new IllegalArgumentException("expected '" + word + "' at '" + peek() + "'");
			}
		}

		private Node or() {
			Node left = and();
			while (accept("OR")) {
				Node a = left, b = and();
				left = row -> Boolean.TRUE.equals(a.value(row)) || Boolean.TRUE.equals(b.value(row));
			}
			return left;
		}

		private Node and() {
			Node left = not();
			while (accept("AND")) {
				Node a = left, b = not();
				left = row -> Boolean.TRUE.equals(a.value(row)) && Boolean.TRUE.equals(b.value(row));
			}
			return left;
		}

		private Node not() {
			if (accept("NOT")) {
				Node a = not();
				// A comparison with a null value gives false, so NOT of it selects the row. In
				// standard SQL such a comparison is unknown, NOT of it stays unknown, and the row
				// is left out.
				return row -> !Boolean.TRUE.equals(a.value(row));
			}
			if (accept("(")) {
				Node inner = or();
				expect(")");
				return inner;
			}
			return comparison();
		}

		private Node comparison() {
			Node left = operand();
			boolean negate = accept("NOT");
			if (accept("IN")) {
				expect("(");
				List<Node> list = new ArrayList<>();
				do {
					list.add(operand());
				} while (accept(","));
				expect(")");
				return row -> {
					Object value = left.value(row);
					boolean found = false;
					for (Node item : list) {
						found |= value != null && compare(value, item.value(row)) == 0;
					}
					return value != null && found != negate;
				};
			}
			// No ESCAPE clause is accepted after the pattern, unlike standard SQL LIKE, so a
			// literal % or _ can't be matched; an ESCAPE word leaves the clause with an unexpected
			// token.
			if (accept("LIKE")) {
				Node pattern = operand();
				return row -> {
					Object value = left.value(row);
					Object like = pattern.value(row);
					if (value == null || like == null) {
						return false;
					}
					StringBuilder regex = new StringBuilder();
					for (char c : like.toString().toCharArray()) {
						regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
					}
					return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
							.matcher(value.toString()).matches() != negate;
				};
			}
			if (negate) {
				throw new IllegalArgumentException("expected IN or LIKE after NOT");
			}
			if (accept("IS")) {
				boolean notNull = accept("NOT");
				expect("NULL");
				return row -> (left.value(row) == null) != notNull;
			}
			String op = peek();
			if (!Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=").contains(op)) {
				throw new IllegalArgumentException("expected a comparison at '" + op + "'");
			}
			at++;
			Node right = operand();
			return row -> {
				Object a = left.value(row);
				Object b = right.value(row);
				if (a == null || b == null) {
					return false;
				}
				int c = compare(a, b);
				switch (op) {
					case "=": return c == 0;
					case "<>": case "!=": return c != 0;
					case "<": return c < 0;
					case "<=": return c <= 0;
					case ">": return c > 0;
					default: return c >= 0;
				}
			};
		}

		private Node operand() {
			String token = peek();
			if (token.isEmpty()) {
				throw new IllegalArgumentException("the clause ends too soon");
			}
			at++;
			if (token.startsWith("'")) {
				String text = token.substring(1, token.length() - 1).replace("''", "'");
				return row -> text;
			}
			if (Character.isDigit(token.charAt(0))) {
				Double number = Double.valueOf(token);
				return row -> number;
			}
			if (token.equalsIgnoreCase("NULL")) {
				return row -> null;
			}
			String name = find(fieldNames, token);
			if (name == null) {
				throw new IllegalArgumentException("no field " + token);
			}
			return row -> row.get(name);
		}

		/**
		 * Numbers as numbers (a number and a text of one too), anything else as text, ignoring
		 * case.
		 */
		private static int compare(Object a, Object b) {
			Double x = toNumber(a);
			Double y = toNumber(b);
			if (x != null && y != null) {
				return Double.compare(x, y);
			}
			return a.toString().toLowerCase(Locale.ROOT).compareTo(b.toString().toLowerCase(Locale.ROOT));
		}

		private static Double toNumber(Object value) {
			if (value instanceof Number) {
				return ((Number) value).doubleValue();
			}
			try {
				return Double.valueOf(value.toString().trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}
}
