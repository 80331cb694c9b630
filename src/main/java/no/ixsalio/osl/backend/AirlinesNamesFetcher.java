/*
 * Fetches display names for the airline codes of a list of flights from a remote XML service over
 * HTTP, then stores them in the database and in the shared DataHolder cache. Each flight's airline
 * name is then set from that cache. The codes are gathered into a map and handed to
 * AirlineNamesParser, which receives the SAX events; its messages go to the database and its
 * filled items go to the cache. The result is 0 on success or when the response has no body, and
 * -1 on a non-200 status, a parse error or any exception.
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
import no.ixsalio.osl.backend.parsers.AirlineNamesParser;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.DataHolder;
import no.ixsalio.osl.db.DBDataManager;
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

public class AirlinesNamesFetcher {
	private static final String TAG = AirlinesNamesFetcher.class.getSimpleName();

	/**
	 * Runs the whole request synchronously on the calling thread and mutates the given flights in
	 * place.
	 */
	public static int fetch(List<FlightItem> itemsToFill, ContentResolver contentResolver) {
		String url = "http://flightdata.operator.example/airlineNames.asp";
		
		// Keys remove duplicate codes; for example, flights with codes "SK", "SK" and "DY" give
		// two keys. Each value starts as an empty string.
		HashMap<String, String> airlinesNamesToFetch = new HashMap<String, String>();
		
		for(FlightItem flight : itemsToFill)
			airlinesNamesToFetch.put(flight.getAirlineCode(), "");
		
		AirlineNamesParser parser = new AirlineNamesParser();
		parser.setItemsToFetch(airlinesNamesToFetch);
		
		HttpGet httpGet = new HttpGet(ServerSetting.url(url));
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		// The timeout covers connecting and each socket read separately, so a slow response can
		// take longer than one timeout in total.
		HttpConnectionParams.setConnectionTimeout(httpParams, AppConstants.DEFAULT_HTTP_TIMEOUT); // 5 seconds
		HttpConnectionParams.setSoTimeout(httpParams, AppConstants.DEFAULT_HTTP_TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		
		Log.d(TAG, "requesting data from  url = " + url);
		try {
			// These credentials apply only when that host on port 443 asks for authentication,
			// with any scheme.
			httpClient.getCredentialsProvider().setCredentials(
					new AuthScope("services.operator.example", 443, AuthScope.ANY_SCHEME), 
					new UsernamePasswordCredentials("USERNAME","PASSWORD"));
			HttpResponse response = httpClient.execute(httpGet);
			int status = response.getStatusLine().getStatusCode();
			// Returns before the traffic counter is updated, so only responses with status 200 are
			// counted.
			if (status != HttpStatus.SC_OK) {
				Log.e(TAG, "Error " + status + " while retrieving dat from " + url);
				return -1;
			}
			
			TrafficCounter.add("AirlinesNamesFetch", response);

			// UTF-8 is used unless a Content-Type header names a charset. The break only leaves
			// the innermost loop, so a charset on a later element or header replaces an earlier
			// one. A parameter with a null value is skipped.
			String charset = "UTF-8";
			
			
			Header[] headers = response.getHeaders("Content-Type");
			for (Header header : headers) {
				for (HeaderElement element : header.getElements()) {
					for (NameValuePair pair : element.getParameters())
						if (pair.getName().equalsIgnoreCase("charset") && pair.getValue() != null) {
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
					// The parser decodes the byte stream using the charset taken from the header.
					sourceStream.setEncoding(charset);
					// The content handler can stop parsing early by throwing a SAXException whose
					// message equals XML_PARSE_FINISHED, which counts as success. Any other SAX
					// error returns -1, and the finally block still closes the stream.
					try {
						xr.parse(sourceStream);						
					} catch (SAXException ex) {
						Log.d("SAX", ex.getMessage());
						if (!ex.getMessage().equals(AppConstants.XML_PARSE_FINISHED)) {
							return -1;
						}
					}
					
					// The cache is filled before the loop below because the loop reads names from
					// DataHolder.
					DBDataManager.updateAirlineNames(contentResolver, parser.getMessages());
					
					DataHolder.getInstance().addAirlineNamesItems(parser.getFilledItems());
					
					// An empty cached name falls back to the code; for example, code "XY" with no
					// name stored gives the airline name "XY".
					for(FlightItem flightItem : itemsToFill) {
						String airlineCode = flightItem.getAirlineCode();
						String airlineName = DataHolder.getInstance().getAirlineName(airlineCode),
							res = airlineName.length() > 0 ? airlineName : airlineCode;
						flightItem.setAirlineName(res);
					}
					
				} finally {
					// This runs on every path, including the early -1 return, so the stream is
					// closed and the entity's content consumed.
					if (inputStream != null)
						inputStream.close();
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			// Aborting the request releases its connection before returning -1. IOException is
			// caught separately only to log a different message.
			httpGet.abort();
			Log.e(TAG, "I/O error while retrieving data from " + url, e);
			return -1;
		} catch (Exception e) {
			httpGet.abort();
			Log.e(TAG, "Error while retrieving data from " + url, e);
			return -1;
		} finally {
			try {
			    // Each call creates its own client, so its connection manager is shut down here on
			    // every exit path.
			    httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
		
		// Also reached when the response has no entity, in which case the flights are left
		// unchanged.
		return 0;
	}
}
