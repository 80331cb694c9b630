/*
 * Part of the replacement server for the app's web services (see ReplacementServer): the parking services (SOAP over POST): the price list and the calculator.
 * Both read the car parks and their rates from data/parking.txt; the calculator prices the asked
 * period from the car park's rates.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

final class ParkingServices {

	private static final String SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String PRICE_LIST = "OB:PL:PriceList";
	private static final String CALCULATOR = "OB:KA:Kalkulator";

	/**
	 * Times in the calculator's answer: Oslo time with its own offset.
	 */
	static final DateTimeFormatter CALCULATOR_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	/**
	 * One term of a price list qualification: 'Field' = "value".
	 */
	private static final Pattern TERM = Pattern.compile("'([^']+)'\\s*=\\s*\"([^\"]*)\"");

	private static final int HOUR = 1, DAY = 24, WEEK = 7 * DAY;

	void register(HttpServer server) {
		Replies.route(server, "/arsys/services/ARService", this::service);
	}

	/**
	 * One car park of data/parking.txt.
	 */
	static final class CarPark {
		String facility;
		String area;
		String number;
		/**
		 * Per hour, day, week, two weeks and three weeks.
		 */
		int[] rates = new int[5];

		CarPark(String[] row) {
			facility = row[0];
			area = row[1];
			number = row[2];
			for (int i = 0; i < rates.length; i++) {
				rates[i] = Integer.parseInt(row[3 + i]);
			}
		}
	}

	static List<CarPark> carParks() {
		List<CarPark> carParks = new ArrayList<>();
		for (String[] row : DataFile.rows("parking.txt")) {
			carParks.add(new CarPark(row));
		}
		return carParks;
	}

	/**
	 * POST /arsys/services/ARService?server=..&webService=OB:PL:PriceList|OB:KA:Kalkulator with a
	 * SOAP envelope; the operation is the first element of the body (GetList, Service), in the
	 * service's namespace (urn:OB:PL:PriceList, urn:OB:KA:Kalkulator).
	 */
	private void service(HttpExchange exchange) throws IOException {
		String webService = Replies.query(exchange).get("webService");
		if (!"POST".equals(exchange.getRequestMethod())) {
			fault(exchange, "Client", "Only POST is served");
			return;
		}
		Document request;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			request = factory.newDocumentBuilder().parse(new InputSource(new StringReader(Replies.body(exchange))));
		} catch (SAXException | ParserConfigurationException e) {
			fault(exchange, "Client", "Not a SOAP envelope: " + e.getMessage());
			return;
		}
		if (PRICE_LIST.equals(webService) && has(request, PRICE_LIST, "GetList")) {
			priceList(exchange, request);
		} else if (CALCULATOR.equals(webService) && has(request, CALCULATOR, "Service")) {
			calculator(exchange, request);
		} else {
			fault(exchange, "Client", "No such operation in " + webService);
		}
	}

	/**
	 * GetList{Qualification, startRecord, maxLimit}: the car parks that meet every term of the
	 * qualification ('Facility No' or 'Omraade' = "value", joined by AND), from startRecord, at
	 * most maxLimit of them; each as getListValues with Omraade and its five rates.
	 */
	private void priceList(HttpExchange exchange, Document request) throws IOException {
		String qualification = text(request, "Qualification");
		List<String[]> terms = new ArrayList<>();
		Matcher matcher = TERM.matcher(qualification == null ? "" : qualification);
		while (matcher.find()) {
			String field = matcher.group(1);
			if (!field.equals("Facility No") && !field.equals("Omraade")) {
				fault(exchange, "Client", "No field '" + field + "' in the price list");
				return;
			}
			terms.add(new String[]{field, matcher.group(2)});
		}
		int start = number(text(request, "startRecord"), 0);
		int limit = number(text(request, "maxLimit"), Integer.MAX_VALUE);

		List<CarPark> found = new ArrayList<>();
		for (CarPark carPark : carParks()) {
			boolean meets = true;
			for (String[] term : terms) {
				String value = term[0].equals("Facility No") ? carPark.facility : carPark.area;
				meets &= value.equals(term[1]);
			}
			if (meets) {
				found.add(carPark);
			}
		}

		StringBuilder body = new StringBuilder("<ns0:GetListResponse>");
		for (int i = start; i < found.size() && i - start < limit; i++) {
			CarPark carPark = found.get(i);
			body.append("<ns0:getListValues>")
					.append(Replies.element("ns0:Omraade", carPark.area))
					.append(Replies.element("ns0:En_time", String.valueOf(carPark.rates[0])))
					.append(Replies.element("ns0:Per_dogn", String.valueOf(carPark.rates[1])))
					.append(Replies.element("ns0:En_uke", String.valueOf(carPark.rates[2])))
					.append(Replies.element("ns0:To_uker", String.valueOf(carPark.rates[3])))
					.append(Replies.element("ns0:Tre_uker", String.valueOf(carPark.rates[4])))
					.append("</ns0:getListValues>");
		}
		body.append("</ns0:GetListResponse>");
		Replies.xml(exchange, envelope("urn:" + PRICE_LIST, body.toString()));
	}

	/**
	 * Service{Facility_No, P-Hus_No, Til_dato, Fra_dato, ...}: what parking in that car park from
	 * Fra_dato to Til_dato costs (see {@link #price}), as ServiceResponse with Facility_No,
	 * P-Hus_No, Fra_dato and Til_dato in Oslo time, and Sum_pris with a decimal comma; 0,00 when
	 * the period does not end after it starts.
	 */
	private void calculator(HttpExchange exchange, Document request) throws IOException {
		String facility = text(request, "Facility_No");
		String number = text(request, "P-Hus_No");
		OffsetDateTime from, to;
		try {
			from = OffsetDateTime.parse(String.valueOf(text(request, "Fra_dato")));
			to = OffsetDateTime.parse(String.valueOf(text(request, "Til_dato")));
		} catch (DateTimeParseException e) {
			fault(exchange, "Client", "Fra_dato and Til_dato must be yyyy-MM-ddTHH:mm:ss.SSS+hh:mm");
			return;
		}
		CarPark carPark = null;
		for (CarPark each : carParks()) {
			if (each.facility.equals(facility) && each.number.equals(number)) {
				carPark = each;
			}
		}
		if (carPark == null) {
			fault(exchange, "Client", "No car park " + number + " in facility " + facility);
			return;
		}

		long minutes = Duration.between(from, to).toMinutes();
		long sum = minutes <= 0 ? 0 : price(carPark.rates, (minutes + 59) / 60);
		String body = "<ns0:ServiceResponse>"
				+ Replies.element("ns0:Facility_No", carPark.facility)
				+ Replies.element("ns0:P-Hus_No", carPark.number)
				+ Replies.element("ns0:Fra_dato", from.atZoneSameInstant(FlightFeeds.OSLO).format(CALCULATOR_TIME))
				+ Replies.element("ns0:Til_dato", to.atZoneSameInstant(FlightFeeds.OSLO).format(CALCULATOR_TIME))
				+ Replies.element("ns0:Sum_pris", sum + ",00")
				+ "</ns0:ServiceResponse>";
		Replies.xml(exchange, envelope("urn:" + CALCULATOR, body));
	}

	/**
	 * The price of the started hours: whole three-week, two-week and one-week blocks, then whole
	 * days, then hours, each at its rate, where what is left after a block's length never costs
	 * more than one more of that block (so 20 hours cost at most a day).
	 */
	static long price(int[] rates, long hours) {
		long threeWeeks = hours / (3 * WEEK);
		long rest = hours % (3 * WEEK);
		long twoWeeks = rest / (2 * WEEK);
		rest %= 2 * WEEK;
		long weeks = rest / WEEK;
		rest %= WEEK;
		long days = rest / DAY;
		rest %= DAY;

		long sum = Math.min(rest / HOUR * rates[0], rates[1]);
		sum = Math.min(days * rates[1] + sum, rates[2]);
		sum = Math.min(weeks * rates[2] + sum, rates[3]);
		sum = Math.min(twoWeeks * rates[3] + sum, rates[4]);
		return threeWeeks * rates[4] + sum;
	}

	private static boolean has(Document request, String webService, String name) {
		return request.getElementsByTagNameNS("urn:" + webService, name).getLength() > 0;
	}

	/**
	 * The text of the first element with this local name, whatever its namespace; null when
	 * there is none.
	 */
	private static String text(Document request, String name) {
		NodeList nodes = request.getElementsByTagNameNS("*", name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	private static int number(String text, int fallback) {
		try {
			return text == null ? fallback : Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String envelope(String namespace, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"" + SOAPENV + "\" xmlns:ns0=\"" + namespace + "\">"
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	private static void fault(HttpExchange exchange, String code, String message) throws IOException {
		String body = "<soapenv:Fault>" + Replies.element("faultcode", "soapenv:" + code)
				+ Replies.element("faultstring", message) + "</soapenv:Fault>";
		Replies.text(exchange, 500, "text/xml", envelope("urn:ARService", body));
	}
}
