/*
 * Downloads three status lists, for flights, belts and gates, each from its own XML service, and
 * stores them. loadStatuses requests them in that fixed order through getXMLData, which runs the
 * HTTP GET, picks the charset and feeds the body to the given SAX parser. Each list is written to
 * the database and turned into a code-to-text map for DataHolder before the next request starts.
 * The preferences marking statuses as saved change only after all three lists have been stored.
 */
package no.ixsalio.osl.backend;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import no.ixsalio.osl.OslApplication;
import no.ixsalio.osl.backend.entity.StatusItem;
import no.ixsalio.osl.backend.parsers.AbstractParser;
import no.ixsalio.osl.backend.parsers.BeltStatusesParser;
import no.ixsalio.osl.backend.parsers.FlightStatusesParser;
import no.ixsalio.osl.backend.parsers.GateStatusesParser;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.DataHolder;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.ws.TrafficCounter;
import no.ixsalio.osl.ws.WebServiceException;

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
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import no.ixsalio.osl.ws.ServerSetting;

/**
 * Provides request's operation with Flights statuses
 */
public class StatusesFetcher {

	// fields
	private static final String TAG = StatusesFetcher.class.getSimpleName();

	/**
	 * Downloads flight, belt and gate statuses, stores them in the database and fills data holder
	 */
	public static boolean loadStatuses(Context context) {
		// A failed fetch returns false at once, so lists stored earlier in this call stay updated
		// while later ones keep their old values; because getXMLData throws rather than returning
		// null, each success &= step leaves success true.
		boolean success = true;
		ContentResolver cr = context.getContentResolver();
		boolean isEnglish = OslApplication.isEnLocale();
		List<StatusItem> data;

		// flight statuses
		try {
			data = getXMLData(AppConstants.W_S_FLIGHTS_STATUSES_URL, new FlightStatusesParser());
			success &= data != null;
		} catch (WebServiceException e) {
			success = false;
			e.printStackTrace();
			return success;
		}
		DBDataManager.updateFlightsStatuses(cr, data);
		DataHolder.getInstance().setFlightsStatusesItems(toHashMap(data, isEnglish));

		// belt statuses
		try {
			data = getXMLData(AppConstants.W_S_BELT_STATUSES_URL, new BeltStatusesParser());
			success &= data != null;
		} catch (WebServiceException e) {
			success = false;
			e.printStackTrace();
			return success;
		}
		DBDataManager.updateBeltStatuses(cr, data);
		DataHolder.getInstance().setBeltStatusesItems(toHashMap(data, isEnglish));

		// gate statuses
		try {
			data = getXMLData(AppConstants.W_S_GATE_STATUSES_URL, new GateStatusesParser());
			success &= data != null;
		} catch (WebServiceException e) {
			success = false;
			e.printStackTrace();
			return success;
		}
		DBDataManager.updateGatesStatuses(cr, data);
		DataHolder.getInstance().setGatesStatusesItems(toHashMap(data, isEnglish));

		// update preferences only when all three lists came back, so a failed fetch is tried again
		if (success) {
			AppPreferences.setStatusesSaved(true);
			AppPreferences.setDescriptionsUpdateLastDate(new Date());
		}

		return success;
	}

	/**
	 * Returns the parsed list or throws WebServiceException; parse, TLS, I/O and other errors
	 * inside the request are caught and logged, leaving data null so the check at the end turns
	 * them into that exception. Connection and socket timeouts both use
	 * AppConstants.DEFAULT_HTTP_TIMEOUT.
	 */
	private static <T> List<T> getXMLData(String requestUrl, AbstractParser<T> parser) throws WebServiceException {
		List<T> data = null;
		HttpGet httpMethod = new HttpGet(ServerSetting.url(requestUrl));

		HttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setConnectionTimeout(httpParameters, AppConstants.DEFAULT_HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, AppConstants.DEFAULT_HTTP_TIMEOUT);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		Log.d(TAG, "requesting data from  url = " + requestUrl);
		try {
			HttpResponse response;
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD");
			httpClient.getCredentialsProvider().setCredentials(new AuthScope("tjenester.avinor.no", 443, AuthScope.ANY_SCHEME),
					credentials);

			response = httpClient.execute(httpMethod);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.e(TAG, "Error " + statusCode + " while retrieving dat from " + requestUrl);
				throw new WebServiceException(statusCode);
			} else {
				TrafficCounter.add("StatusesFetch", response);
			}

			String charset = HTTP.UTF_8;

			// We extract the charset; if not indicated we suppose UTF-8
			Header[] headers = response.getHeaders(RestHelper.CONTENT_TYPE);
			// The break leaves only the parameter loop, so when several Content-Type headers or
			// elements carry a charset, the last one wins; a charset parameter with a null value
			// keeps UTF-8.
			for (Header h : headers) {
				for (HeaderElement he : h.getElements()) {
					for (NameValuePair nvp : he.getParameters()) {
						if (nvp.getName().equalsIgnoreCase(RestHelper.CHARSET)) {
							if (nvp.getValue() != null) {
								charset = nvp.getValue();
							}
							break;
						}
					}
				}
			}

			// getting xml document
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Getting data & parsing them
				InputStream instream = null;

				try {
					instream = entity.getContent();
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
					InputSource inputSource = new InputSource(instream);
					// Set encoding to parse
					inputSource.setEncoding(charset);
					// Parse XML data
					xr.parse(inputSource);
					data = parser.getMessages();
				} finally {
					// Runs even when parsing fails, so the stream is closed and the entity
					// released before the outer catch blocks log the error.
					if (instream != null) {
						instream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (ParserConfigurationException e) {
			Log.e(TAG, e.toString());
		} catch (SAXException e) {
			Log.e(TAG, e.toString());
		} catch (SSLException e) {
			Log.e(TAG, "I/O error while retrieving data from " + requestUrl, e);
		} catch (IOException e) {
			// Aborting releases the connection of a request that failed midway.
			httpMethod.abort();
			Log.e(TAG, "I/O error while retrieving data from " + requestUrl, e);
		} catch (IllegalStateException e) {
			httpMethod.abort();
			Log.e(TAG, "Incorrect URL: " + requestUrl, e);
		} catch (Exception e) {
			httpMethod.abort();
			Log.e(TAG, "Error while retrieving data from " + requestUrl, e);
		} finally {
			// Shutdown errors are swallowed so they cannot replace the returned list or the
			// exception thrown below.
			try {
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A failed fetch reaches the caller as an error, so it keeps the statuses it has
		if (data == null) {
			throw new WebServiceException("No statuses from " + requestUrl);
		}
		return data;
	}

	/**
	 * Maps each status code to its English or Norwegian text by locale; a repeated code keeps the
	 * text of its last item, and null data gives an empty map.
	 */
	private static HashMap<String, String> toHashMap(List<StatusItem> data, boolean isEnglish) {
		HashMap<String, String> result = new HashMap<>();
		if (data != null) {
			for (StatusItem si : data) {
				result.put(si.getCode(), isEnglish ? si.getStatusTextEn() : si.getStatusTextNo());
			}
		}
		return result;
	}
}
