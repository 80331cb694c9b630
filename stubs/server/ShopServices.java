/*
 * Part of the replacement server for the app's web services (see ReplacementServer): the shops feed (XML) and the images it names.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Locale;

final class ShopServices {

	void register(HttpServer server) {
		Replies.route(server, "/feeds/osl/shops.xml", this::shops);
	}

	/**
	 * GET /feeds/osl/shops.xml: a shop element for each row of shops.txt, with its opening hours,
	 * and the map, logo and product pictures as paths under /images/ (served by Images) made from
	 * its name.
	 */
	private void shops(HttpExchange exchange) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<shops>\n");
		for (String[] row : DataFile.rows("shops.txt")) {
			String picture = picture(row[3]);
			xml.append("  <shop>\n");
			xml.append("    ").append(Replies.element("id", row[0])).append('\n');
			xml.append("    ").append(Replies.element("location", row[1])).append('\n');
			xml.append("    ").append(Replies.element("category", row[2])).append('\n');
			xml.append("    ").append(Replies.element("name", row[3])).append('\n');
			xml.append("    ").append(Replies.element("phone", row[4])).append('\n');
			xml.append("    ").append(Replies.element("description", row[5])).append('\n');
			xml.append("    ").append(Replies.element("small", "/images/shop-maps/" + picture + ".png")).append('\n');
			xml.append("    ").append(Replies.element("logo", row[8].equals("1") ? "/images/shop-logos/" + picture + ".png" : "")).append('\n');
			int products = Integer.parseInt(row[7]);
			if (products > 0) {
				xml.append("    <products>\n");
				for (int i = 1; i <= products; i++) {
					xml.append("      <product>").append(Replies.element("productimage", "/images/shop-products/" + picture + "-" + i + ".png")).append("</product>\n");
				}
				xml.append("    </products>\n");
			}
			xml.append("    <openinghours>\n");
			for (String hours : row[6].split(";")) {
				if (hours.isEmpty()) {
					continue;
				}
				String[] dayTime = hours.split("=", 2);
				xml.append("      <openinghour>").append(Replies.element("day", dayTime[0]))
						.append(Replies.element("time", dayTime[1])).append("</openinghour>\n");
			}
			xml.append("    </openinghours>\n");
			xml.append("  </shop>\n");
		}
		xml.append("</shops>\n");
		Replies.xml(exchange, xml.toString());
	}

	/**
	 * The name in lower case with a dash for each run of other characters than letters and digits.
	 */
	private static String picture(String name) {
		return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
	}
}
