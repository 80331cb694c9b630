/*
 * Fetches one day's arrivals or departures for OSL as XML, parses them into flight items and
 * enriches each item before returning it. getFlights drives the path: it has DataHolder load
 * statuses, airport names and airline names, builds the request URL from the day and direction,
 * downloads the XML and parses it. Each parsed flight then gets airport and airline names,
 * statuses and a My Flights flag. Flights whose names are not known locally are collected and
 * handed to the name fetchers in one batch each.
 */
package no.ixsalio.osl.backend;

import android.content.ContentResolver;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.parsers.FlightsParser;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.DataHolder;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.utilities.AppUtils;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.ws.TrafficCounter;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import no.ixsalio.osl.ws.ServerSetting;

/**
 * Provides request's operation with Flights list
 */
public class FlightsFetcher {

	// fields
	private static final String TAG = FlightsFetcher.class.getSimpleName();

	/**
	 * Returns null rather than an empty list when the feed yields no flights, so callers must
	 * check for null; download and parse failures surface as IOException.
	 */
	@Nullable
	public static List<FlightItem> getFlights(Context context, int day, FlightDirection direction) throws IOException {
		// The DataHolder loads below must finish before the loop, which reads airline names from
		// DataHolder and fills statuses for each flight.
		ContentResolver cr = context.getContentResolver();

		// make public collections ready
		DataHolder.getInstance().ensureStatusesFromDbOrWs(context);
		DataHolder.getInstance().ensureAirportNamesItemsFromDB(cr);
		DataHolder.getInstance().ensureAirlineNamesItemsFromDB(cr);

		String requestUrl = getFlightsUrl(day, direction);
		String xmlAnswer = getFlightsXml(requestUrl);
		List<FlightItem> flights = parseFlights(xmlAnswer, day);

		// process results
		if (flights != null && !flights.isEmpty()) {
			// mark flights that are in My Flights
			List<String> myFlightsIds = DBDataManager.getMyFlightsInternalIds(cr);

			// An empty name counts as not found; these lists go to the name fetchers only after
			// every flight has been processed.
			List<FlightItem> flightsToFetchAirports = new ArrayList<>();
			List<FlightItem> flightsToFetchAirlines = new ArrayList<>();

			String airportName;
			String airlineName;
			for (FlightItem fi : flights) {

				airportName = AppUtils.getAirportName(fi);
				if (airportName.length() > 0) {
					fi.setAirportName(airportName);
				} else {
					flightsToFetchAirports.add(fi);
				}

				airlineName = DataHolder.getInstance().getAirlineName(fi.getAirlineCode());
				if (airlineName.length() > 0) {
					fi.setAirlineName(airlineName);
				} else {
					flightsToFetchAirlines.add(fi);
				}

				AppUtils.fillStatusesForFlight(fi);

				// Linear scan of the stored internal ids using equals on the flight's id, so each
				// parsed flight needs a non-null internal id.
				for (String myId : myFlightsIds) {
					if (fi.getInternalId().equals(myId)) {
						fi.setMyFlight(true);
						break;
					}
				}
			}

			// non-existing airports / airlines data
			if (!flightsToFetchAirports.isEmpty()) {
				AirportNamesFetcher.fetch(flightsToFetchAirports, cr);
			}
			if (!flightsToFetchAirlines.isEmpty()) {
				AirlinesNamesFetcher.fetch(flightsToFetchAirlines, cr);
			}
		} else {
			flights = null;
		}
		return flights;
	}

	/**
	 * Turns the packed day into TimeFrom/TimeTo values on the Oslo clock; the arithmetic treats
	 * them as hour counts back from and ahead of the current hour. dateDiff divides the gap
	 * between the two midnights by one day in milliseconds and rounds, so a 23- or 25-hour day
	 * still counts as one. At 14:xx, today gives 15 and 14, yesterday (dateDiff -1) gives 39 and
	 * 0, and tomorrow (dateDiff 1) gives 0 and 34, so a later day's window starts now.
	 */
	private static String getFlightsUrl(int day, FlightDirection direction) {
		Calendar today = DatesHelper.newOsloCalendar();
		int fromCum = 0, toCum = 0;
		int hourOfDay = today.get(Calendar.HOUR_OF_DAY);
		long todayTime = DatesHelper.dropTime(today);

		long requestDayTime = DatesHelper.unpackDay(today, day);

		int dateDiff = (int) Math.round(((double) (requestDayTime - todayTime) / 8.64E07));

		if (dateDiff < 0) {
			// requesting previous days
			fromCum = -dateDiff * 24 + hourOfDay + 1;
			toCum = 0;
		} else if (dateDiff == 0) {
			// requesting today's
			fromCum = hourOfDay + 1;
			toCum = 24 - hourOfDay + 4;
		} else {
			// requesting next days
			fromCum = 0;
			toCum = (dateDiff + 1) * 24 - hourOfDay;
		}
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("TimeFrom", String.valueOf(fromCum)));
		params.add(new BasicNameValuePair("TimeTo", String.valueOf(toCum)));
		params.add(new BasicNameValuePair("airport", "OSL"));
		params.add(new BasicNameValuePair("direction", direction.code));
		return "http://flydata.avinor.no/XmlFeed.asp" + RestHelper.buildUrl(params);
	}

	/**
	 * Each call builds its own client and shuts its connection manager down in the finally block,
	 * so nothing outlives the request; a status other than 200 is thrown as IOException before the
	 * body is read, and only successful responses reach TrafficCounter.
	 */
	private static String getFlightsXml(String requestUrl) throws IOException {
		Log.d(TAG, "URL: " + requestUrl);
		HttpGet httpMethod;
		HttpResponse response = null;
		String xmlAnswer;

		DefaultHttpClient httpClient = new DefaultHttpClient();
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD");
		httpClient.getCredentialsProvider().setCredentials(new AuthScope("tjenester.avinor.no", 443, AuthScope.ANY_SCHEME),
				credentials);

		try {
			httpMethod = new HttpGet(ServerSetting.url(requestUrl));
			response = httpClient.execute(httpMethod);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.e(TAG, "Error " + statusCode + " while retrieving data from " + requestUrl);
				throw new IOException("Error " + statusCode + " while retrieving data from " + requestUrl);
			} else {
				TrafficCounter.add("FlightsFetch", response);
			}
			// extract response string
			xmlAnswer = EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// close connection
			if (response != null && response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			httpClient.getConnectionManager().shutdown();
		}
		return xmlAnswer;
	}

	/**
	 * Synchronized, so only one thread parses at a time. A SAXException whose message equals
	 * AppConstants.XML_PARSE_FINISHED counts as a normal end and the items collected so far are
	 * returned; any other parse or configuration error becomes an IOException.
	 */
	private static synchronized List<FlightItem> parseFlights(String xmlAnswer, int packedDay) throws IOException {
		FlightsParser parser = new FlightsParser(packedDay);

		// parsing
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities where the parser allows it
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support these features
			}
			xr.setContentHandler(parser);
			xr.parse(new InputSource(new StringReader(xmlAnswer)));
		} catch (SAXException e) {
			if (!e.getMessage().equals(AppConstants.XML_PARSE_FINISHED)) {
				throw new IOException("Can't parse flights list: " + e.getMessage());
			}
		} catch (ParserConfigurationException e) {
			throw new IOException("Can't parse flights list: " + e.getMessage());
		}

		// processing
		return parser.getMessages();
	}
}
