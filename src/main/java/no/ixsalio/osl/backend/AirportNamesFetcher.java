/*
 * Fetches airport names for each flight's airport and via-airport codes from a remote XML service
 * over HTTP, then stores them in the database and in the shared DataHolder cache. Each flight's
 * displayed airport name is then set. The requested codes are gathered into a map that
 * AirportNamesParser receives; its messages go to the database and its filled items go to the
 * cache. The method returns 0 on success or when there is no body, and -1 on a non-200 status, a
 * parse error or any exception.
 */
package no.ixsalio.osl.backend;

import android.content.ContentResolver;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.parsers.AirportNamesParser;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.DataHolder;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.utilities.AppUtils;
import no.ixsalio.osl.ws.TrafficCounter;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import no.ixsalio.osl.ws.ServerSetting;

public class AirportNamesFetcher {
	private static final String TAG = AirportNamesFetcher.class.getSimpleName();

	/**
	 * Performs a blocking request on the calling thread and updates the given flights in place.
	 */
	public static int fetch(List<FlightItem> itemsToFill, ContentResolver contentResolver) {
		String url = "http://flightdata.operator.example/airportNames.asp";
		
		// Keys collect each flight's airport code plus every via code, with duplicates removed.
		// For example, a flight to "AAA" via "BBB" and another to "AAA" give two keys.
		HashMap<String, String> airportNamesToFetch = new HashMap<String, String>();
		
		for(FlightItem flight : itemsToFill) {
			airportNamesToFetch.put(flight.getAirportCode(), "");
			for (String code : flight.getViaAirportCodes())
				airportNamesToFetch.put(code, "");
		}
		
		AirportNamesParser parser = new AirportNamesParser();
		parser.setItemsToFetch(airportNamesToFetch);
		
		HttpGet httpGet = new HttpGet(ServerSetting.url(url));
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		// Each timeout applies separately to connecting and to every socket read.
		HttpConnectionParams.setConnectionTimeout(httpParams, AppConstants.DEFAULT_HTTP_TIMEOUT); // 5 seconds
		HttpConnectionParams.setSoTimeout(httpParams, AppConstants.DEFAULT_HTTP_TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		
		Log.d(TAG, "requesting data from  url = " + url);
		try {
			// The credentials are used only if that host on port 443 requests authentication.
			httpClient.getCredentialsProvider().setCredentials(
					new AuthScope("services.operator.example", 443, AuthScope.ANY_SCHEME), 
					new UsernamePasswordCredentials("USERNAME","PASSWORD"));
			HttpResponse response = httpClient.execute(httpGet);
			int status = response.getStatusLine().getStatusCode();
			// Returns before counting traffic, so only responses with status 200 reach the
			// counter.
			if (status != HttpStatus.SC_OK) {
				Log.e(TAG, "Error " + status + " while retrieving data from " + url);
				return -1;
			}
			TrafficCounter.add("AirportsNamesFetch", response);

			String charset = "UTF-8";
						
			Header[] headers = response.getHeaders("Content-Type");
			for (Header header : headers) {
				for (HeaderElement element: header.getElements()) {
					for (NameValuePair pair : element.getParameters())
						if (pair.getName().equalsIgnoreCase("charset")) {
							if (pair.getValue() != null)
								charset = pair.getValue();
							break;
						}
				}
			}
			
			HttpEntity entity = response.getEntity();
			if (entity != null) {	
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();					
					// external entities are not needed in the response
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException ignored) {
					}
					
					xr.setContentHandler(parser);
					InputSource sourceStream = new InputSource(inputStream);				
					// The header charset tells the parser how to decode the raw bytes.
					sourceStream.setEncoding(charset);
					// A SAXException whose message equals XML_PARSE_FINISHED means the handler
					// stopped on purpose and counts as success. Any other message returns -1 after
					// the finally block has closed the stream.
					try {
						xr.parse(sourceStream);						
					} catch (SAXException ex) {
						Log.d("SAX", ex.getMessage());
						if (!ex.getMessage().equals(AppConstants.XML_PARSE_FINISHED)) {
							return -1;
						}
					}
					
					DBDataManager.updateAirportNames(contentResolver, parser.getMessages());
					
					// The cache must be filled before the loop below, because the name lookup
					// there reads it.
					DataHolder.getInstance().addAirportNamesItems(parser.getFilledItems());
					
					// When the name is empty, the fallback code is the via airport if the flight
					// has one, otherwise its own airport code. For example, a flight via "BBB"
					// with no stored name shows "BBB".
					for(FlightItem flightItem : itemsToFill) {					
						String airportName = AppUtils.getAirportName(flightItem);
						String airportCode = flightItem.hasViaAirport() ? flightItem.getViaAirport() : flightItem.getAirportCode();
						
						String res = airportName.length() > 0 ? airportName : airportCode;
						flightItem.setAirportName(res);
					}
					
				} finally {
					// This runs on every path, including the parse-error return, so the stream is
					// closed and the entity consumed.
					if (inputStream != null)
						inputStream.close();
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			// Aborting releases the request's connection before returning -1. The IOException
			// branch differs only in its log message.
			httpGet.abort();
			Log.e(TAG, "I/O error while retrieving data from " + url, e);
			return -1;
		} catch (Exception e) {
			httpGet.abort();
			Log.e(TAG, "Error while retrieving data from " + url, e);
			return -1;
		} finally {
			try {
			    // The client is created for each call, so its connection manager is shut down on
			    // every exit.
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
		
		// Also returned when the response has no entity; the flights then keep their previous
		// airport names.
		return 0;
	}
}
