/*
 * Part of the replacement server for the app's web services (see ReplacementServer): the duty-free API (JSON): categories, brands, products, search and images.
 * Every reply is worked out from data/dutyfree-categories.txt and data/dutyfree-products.txt and
 * the request's store, category, brand, words and page.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DutyFreeServices {

	/**
	 * The stores that the API knows: duty free departure and arrival, travel shop, travel fashion.
	 */
	static final List<String> STORES = Arrays.asList("5110", "5111", "5112", "5113");

	/**
	 * The image paths that the products name, and that the medias service draws.
	 */
	private static final Pattern IMAGE_PATH = Pattern.compile("/products/([^/]+)/(xsmall|xlarge)\\.png");

	/**
	 * One row of dutyfree-products.txt.
	 */
	static final class Product {
		String code;
		List<String> stores;
		String category;
		String brand;
		String name;
		int price;
		Integer basicPrice;

		Product(String[] row) {
			code = row[0];
			stores = Arrays.asList(row[1].split(","));
			category = row[2];
			brand = row[3];
			name = row[4];
			price = Integer.parseInt(row[5]);
			basicPrice = row[6].isEmpty() ? null : Integer.valueOf(row[6]);
		}
	}

	void register(HttpServer server) {
		Replies.route(server, "/dutyfree/categories", this::categories);
		Replies.route(server, "/dutyfree/subcategories", this::subcategories);
		Replies.route(server, "/dutyfree/products", this::products);
		Replies.route(server, "/dutyfree/product/details", this::details);
		Replies.route(server, "/dutyfree/product/search", this::search);
		Replies.route(server, "/dutyfree/medias", this::medias);
	}

	/**
	 * The products of the store, by name.
	 */
	static List<Product> sold(String store) {
		List<Product> products = new ArrayList<>();
		for (String[] row : DataFile.rows("dutyfree-products.txt")) {
			Product product = new Product(row);
			if (product.stores.contains(store)) {
				products.add(product);
			}
		}
		products.sort(Comparator.comparing(product -> product.name.toLowerCase(Locale.ROOT)));
		return products;
	}

	/**
	 * The request's store, or null when it names none that the API knows (then the reply, 400, is sent).
	 */
	private static String store(HttpExchange exchange, Map<String, String> query) throws IOException {
		String store = query.get("store");
		if (store == null || !STORES.contains(store)) {
			error(exchange, 400, "UnknownStoreError", "Unknown store: " + store);
			return null;
		}
		return store;
	}

	/**
	 * Whether the request's category is one of dutyfree-categories.txt; when it is not, the
	 * reply (400) is sent.
	 */
	private static boolean category(HttpExchange exchange, Map<String, String> query) throws IOException {
		if (DataFile.row("dutyfree-categories.txt", String.valueOf(query.get("category"))) == null) {
			error(exchange, 400, "UnknownIdentifierError", "Unknown category: " + query.get("category"));
			return false;
		}
		return true;
	}

	private static void error(HttpExchange exchange, int status, String type, String message) throws IOException {
		Map<String, String> error = new LinkedHashMap<>();
		error.put("type", type);
		error.put("message", message);
		Replies.json(exchange, status, Collections.singletonMap("errors", Collections.singletonList(error)));
	}

	/**
	 * GET /dutyfree/categories?store=&language=: the categories that the store has products in,
	 * named in the language (no or nb: Norwegian, else English), in the order of the data file.
	 */
	private void categories(HttpExchange exchange) throws IOException {
		Map<String, String> query = Replies.query(exchange);
		String store = store(exchange, query);
		if (store == null) {
			return;
		}
		boolean norwegian = "no".equals(query.get("language")) || "nb".equals(query.get("language"));
		List<Product> products = sold(store);
		List<Map<String, String>> categories = new ArrayList<>();
		for (String[] row : DataFile.rows("dutyfree-categories.txt")) {
			for (Product product : products) {
				if (product.category.equals(row[0])) {
					Map<String, String> category = new LinkedHashMap<>();
					category.put("code", row[0]);
					category.put("name", norwegian ? row[2] : row[1]);
					categories.add(category);
					break;
				}
			}
		}
		Replies.json(exchange, 200, categories);
	}

	/**
	 * GET /dutyfree/subcategories?store=&category=&language=&pagesize=: the brands of the
	 * category in the store, each with the number of its products there, as facets.
	 */
	private void subcategories(HttpExchange exchange) throws IOException {
		Map<String, String> query = Replies.query(exchange);
		String store = store(exchange, query);
		if (store == null) {
			return;
		}
		if (!category(exchange, query)) {
			return;
		}
		Map<String, Integer> brands = new TreeMap<>();
		for (Product product : sold(store)) {
			if (product.category.equals(query.get("category"))) {
				brands.merge(product.brand, 1, Integer::sum);
			}
		}
		Map<String, Object> facets = Collections.singletonMap("subcategory", brands);
		Replies.json(exchange, 200, Collections.singletonMap("facets", facets));
	}

	/**
	 * GET /dutyfree/products?store=&category=&subcategory=<brand>&language=&pagesize=&pagenumber=:
	 * one page (numbered from 0) of the brand's products in the category and store, by name.
	 */
	private void products(HttpExchange exchange) throws IOException {
		Map<String, String> query = Replies.query(exchange);
		String store = store(exchange, query);
		if (store == null) {
			return;
		}
		if (!category(exchange, query)) {
			return;
		}
		List<Product> found = new ArrayList<>();
		for (Product product : sold(store)) {
			if (product.category.equals(query.get("category")) && product.brand.equals(query.get("subcategory"))) {
				found.add(product);
			}
		}
		page(exchange, query, found);
	}

	/**
	 * GET /dutyfree/product/search?query=&store=&language=&pagesize=&pagenumber=: one page of the
	 * store's products whose name has a word starting with each of the query's words, ignoring case.
	 */
	private void search(HttpExchange exchange) throws IOException {
		Map<String, String> query = Replies.query(exchange);
		String store = store(exchange, query);
		if (store == null) {
			return;
		}
		String[] words = query.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
		List<Product> found = new ArrayList<>();
		if (!words[0].isEmpty()) {
			for (Product product : sold(store)) {
				List<String> nameWords = Arrays.asList(product.name.toLowerCase(Locale.ROOT).split("\\s+"));
				boolean all = true;
				for (String word : words) {
					all &= nameWords.stream().anyMatch(nameWord -> nameWord.startsWith(word));
				}
				if (all) {
					found.add(product);
				}
			}
		}
		page(exchange, query, found);
	}

	/**
	 * Replies {"results": [...]} with the page of the products that pagesize and pagenumber ask
	 * for; a page past the end is empty.
	 */
	private static void page(HttpExchange exchange, Map<String, String> query, List<Product> products) throws IOException {
		int size;
		int number;
		try {
			size = Integer.parseInt(query.getOrDefault("pagesize", "20"));
			number = Integer.parseInt(query.getOrDefault("pagenumber", "0"));
		} catch (NumberFormatException e) {
			error(exchange, 400, "ValidationError", "pagesize and pagenumber must be whole numbers");
			return;
		}
		if (size < 1 || number < 0) {
			error(exchange, 400, "ValidationError", "pagesize must be at least 1 and pagenumber at least 0");
			return;
		}
		List<Map<String, Object>> results = new ArrayList<>();
		for (long i = (long) size * number; i < products.size() && i < (long) size * (number + 1); i++) {
			results.add(json(products.get((int) i)));
		}
		Replies.json(exchange, 200, Collections.singletonMap("results", results));
	}

	private static Map<String, Object> json(Product product) {
		Map<String, Object> price = new LinkedHashMap<>();
		price.put("value", product.price);
		if (product.basicPrice != null) {
			price.put("basicPrice", product.basicPrice);
		}
		Map<String, String> images = new LinkedHashMap<>();
		images.put("xsmall", "/products/" + product.code + "/xsmall.png");
		images.put("xlarge", "/products/" + product.code + "/xlarge.png");
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("code", product.code);
		json.put("name", product.name);
		json.put("price", price);
		json.put("images", images);
		return json;
	}

	/**
	 * GET /dutyfree/product/details?store=&product=<code>&language=: the product, not wrapped;
	 * 404 when the store does not sell it.
	 */
	private void details(HttpExchange exchange) throws IOException {
		Map<String, String> query = Replies.query(exchange);
		String store = store(exchange, query);
		if (store == null) {
			return;
		}
		for (Product product : sold(store)) {
			if (product.code.equals(query.get("product"))) {
				Replies.json(exchange, 200, json(product));
				return;
			}
		}
		error(exchange, 404, "UnknownIdentifierError", "No product " + query.get("product") + " in store " + store);
	}

	/**
	 * GET /dutyfree/medias?url=/products/<code>/<xsmall|xlarge>.png: the product's picture, its
	 * name on the colour of its brand, small or large.
	 */
	private void medias(HttpExchange exchange) throws IOException {
		Matcher matcher = IMAGE_PATH.matcher(Replies.query(exchange).getOrDefault("url", ""));
		if (matcher.matches()) {
			for (String[] row : DataFile.rows("dutyfree-products.txt")) {
				Product product = new Product(row);
				if (product.code.equals(matcher.group(1))) {
					int side = matcher.group(2).equals("xsmall") ? 160 : 640;
					float hue = (product.brand.hashCode() & 0xffff) / 65536f;
					Replies.png(exchange, Images.png(side, side, Color.getHSBColor(hue, 0.4f, 0.9f), product.name));
					return;
				}
			}
		}
		Replies.notFound(exchange);
	}
}
