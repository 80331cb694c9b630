/*
 * Performs the app's HTTP calls to the waiting-time, weather, destination, campaign and
 * flight-notification services through one shared Apache HttpClient and Gson held by a lazily
 * created singleton. Each public call builds a request, adds basic auth where needed, and runs it
 * through exec, which rejects unaccepted status codes and empty bodies. It then hands the entity
 * to parseJson, which maps it onto a json model and always releases the body. The models convert
 * themselves into domain objects, and failures surface as IOException, mostly WebServiceException.
 */
package no.ixsalio.osl.ws;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import no.ixsalio.osl.OslApplication;
import no.ixsalio.osl.domain.Campaign;
import no.ixsalio.osl.domain.DestinationInfo;
import no.ixsalio.osl.domain.FlightNotificationState;
import no.ixsalio.osl.domain.WeatherInfo;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.SimpleDateFormatSynced;
import no.ixsalio.osl.ws.json.JsonCampaignsResponse;
import no.ixsalio.osl.ws.json.JsonDestination;
import no.ixsalio.osl.ws.json.JsonFlightNotificationResponse;
import no.ixsalio.osl.ws.json.JsonWaitingTime;
import no.ixsalio.osl.ws.json.JsonWeather;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class WebServiceHelper {

	private static final String AVINOR_DEV = "https://services-dev.example";
	private static final String AVINOR_STAGE = "https://services-stage.example";
	private static final String AVINOR_PROD = "https://services.example";
	/**
	 * select picks one of the three hosts for the build environment, the choice goes through
	 * ServerSetting.url, and the notification path is appended to the result.
	 */
	private static final String AVINOR_URL = ServerSetting.url(select(AVINOR_DEV, AVINOR_STAGE, AVINOR_PROD));
	private static final String NOTIFICATION_AUTH_NAME = "notification-user";
	private static final String NOTIFICATION_AUTH_PASS = "NOTIFICATION_PASSWORD";

	private static final String REACH_DEV = "http://dev.campaigns.example";
	private static final String REACH_PROD = "https://www.campaigns.example";
	/**
	 * Stage builds reuse the dev campaign host, since REACH_DEV fills both the dev and stage
	 * slots.
	 */
	private static final String REACH_URL = ServerSetting.url(select(REACH_DEV, REACH_DEV, REACH_PROD));
	private static final String REACH_AUTH_NAME = "campaign-user";
	private static final String REACH_AUTH_PASS = "CAMPAIGN_PASSWORD";

	private static final String WAITING_TIME_URL = "https://airport.example/Api/QueueTime/OSL?language=no";
	private static final String NOTIFICATION_URL = AVINOR_URL + "/flightpns-2.0/subscriptions";
	private static final String CAMPAIGNS_LIST_URL = REACH_URL + "/application/2957/campaigns/get-list";
	private static final String WEATHER_URL = REACH_URL + "/services/public/weather/now/%s";
	private static final String DESTINATIONS_URL = REACH_URL + "/services/public/destination/%s";

	public static final String MALLPAPER_URL = "http://mallpaper.no/?branding=iframe";

	/**
	 * Formats a flight's scheduled time as a day-only yyyy-MM-dd string in DatesHelper.OSLO_TZ, so
	 * the day sent follows that zone and not the device's.
	 */
	private static final SimpleDateFormat NOTIFICATION_FORMAT = new SimpleDateFormatSynced("yyyy-MM-dd", DatesHelper.OSLO_TZ);

	private static final String TAG = "OSL.HTTP";
	/**
	 * Accepts any 2xx code by integer division: 204 / 100 is 2 and passes, while 302 gives 3 and
	 * 404 gives 4, both rejected.
	 */
	private static final StatusCodeChecker DEFAULT_STATUS_CHECKER = new StatusCodeChecker() {
		@Override public boolean checkStatus(int statusCode) { return statusCode / 100 == 2; }
	};

	/**
	 * Decides which status codes exec passes on to parsing; a rejected code becomes a
	 * WebServiceException carrying that status.
	 */
	private interface StatusCodeChecker {
		boolean checkStatus(int statusCode);
	}

	private static WebServiceHelper sInstance;

	/**
	 * Created on the first call and returned unchanged afterwards, so callers share one client,
	 * connection pool and Gson.
	 */
	public static WebServiceHelper get() {
		if (sInstance == null) sInstance = new WebServiceHelper();
		return sInstance;
	}

	private DefaultHttpClient mHttpClient;
	private Gson mGson;

	/**
	 * Connect and socket read timeouts are both 20000 ms, and http and https are registered on
	 * ports 80 and 443. The thread-safe connection manager lets concurrent requests share the one
	 * client.
	 */
	private WebServiceHelper() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
		mHttpClient = new DefaultHttpClient(connectionManager, params);

		mGson = new Gson();
	}

	/**
	 * On a rejected status the body is consumed before throwing, so its connection returns to the
	 * manager. An accepted status with no entity also throws. The returned entity is unread, and
	 * the caller must consume it, as parseJson does.
	 */
	private HttpEntity exec(HttpUriRequest request, StatusCodeChecker statusChecker) throws IOException {
		Log.d(TAG, request.getMethod() + " request: " + request.getURI());

		HttpResponse resp = mHttpClient.execute(request);
		TrafficCounter.add(WebServiceHelper.class.getSimpleName(), resp);

		HttpEntity entity = resp.getEntity();
		int status = resp.getStatusLine().getStatusCode();
		if (!statusChecker.checkStatus(status)) {
			Log.e(TAG, "Server error response: " + status);
			if (entity != null) entity.consumeContent();
			throw new WebServiceException(status);
		}

		if (entity == null) throw new WebServiceException("Server response is empty");

		return entity;
	}

	private HttpEntity exec(HttpUriRequest request) throws IOException {
		return exec(request, DEFAULT_STATUS_CHECKER);
	}

	/**
	 * Base64.DEFAULT ends its output with a newline, so trim keeps the Authorization header value
	 * on one line.
	 */
	private static void setBasicAuth(HttpUriRequest request, String name, String pass)
			throws UnsupportedEncodingException {
		byte[] encoded = Base64.encode((name + ":" + pass).getBytes("UTF-8"), Base64.DEFAULT);
		String auth = new String(encoded, "UTF-8").trim();
		request.setHeader("Authorization", "Basic " + auth);
	}

	private static void setJsonBody(HttpPost request, String json) throws UnsupportedEncodingException {
		request.setEntity(new StringEntity(json, "UTF-8"));
		request.setHeader("Content-Type", "application/json");
	}

	/**
	 * Any parsing failure is rethrown as a WebServiceException with the original message, and the
	 * finally block consumes the entity whether parsing succeeded or not.
	 */
	private <T> T parseJson(Class<T> clazz, HttpEntity entity) throws IOException {
		try {
			return mGson.fromJson(new InputStreamReader(entity.getContent()), clazz);
		} catch (Exception e) {
			e.printStackTrace();
			throw new WebServiceException(e.getMessage());
		} finally {
			entity.consumeContent();
		}
	}

	public String getWaitingTime() throws IOException {
		// The fixed URL goes through ServerSetting.url at call time, and no basic auth is set.
		HttpGet get = new HttpGet(ServerSetting.url(WAITING_TIME_URL));
		HttpEntity resp = exec(get);
		return getWaitingTimeDisplayString(parseJson(JsonWaitingTime.class, resp));
	}

	private String getWaitingTimeDisplayString(final JsonWaitingTime response) {
		// Only a flag that Boolean.parseBoolean reads as true, such as "true" or "TRUE", gives
		// "-". Null or any other text falls through to the joined text, so MoreOrLess "<" with
		// Time "10" gives "< 10 min".
		return Boolean.parseBoolean(response.getIsOutdated()) ? "-" : response.getMoreOrLess() + " " + response.getTime() + " min";
	}

	public WeatherInfo getWeatherInfo(String code) throws IOException {
		String url = String.format(WEATHER_URL, code);
		HttpGet get = new HttpGet(url);
		setBasicAuth(get, REACH_AUTH_NAME, REACH_AUTH_PASS);

		HttpEntity resp = exec(get);
		// The json models carry no code, so the requested code is set on the converted object
		// afterwards.
		WeatherInfo info = parseJson(JsonWeather.class, resp).convert();
		info.setCode(code);
		return info;
	}

	public DestinationInfo getDestinationInfo(String code) throws IOException {
		String url = String.format(DESTINATIONS_URL, code);
		HttpGet get = new HttpGet(url);
		setBasicAuth(get, REACH_AUTH_NAME, REACH_AUTH_PASS);

		HttpEntity resp = exec(get);
		DestinationInfo info = parseJson(JsonDestination.class, resp).convert();
		info.setCode(code);
		return info;
	}

	public List<Campaign> getCampaigns() throws IOException {
		HttpEntity resp = exec(new HttpGet(CAMPAIGNS_LIST_URL));
		JsonCampaignsResponse json = parseJson(JsonCampaignsResponse.class, resp);
		// Gson yields null for an empty body, and that null is returned as is; otherwise convert
		// gives a list that may be empty.
		return json == null ? null : json.convert();
	}

	/**
	 * Subscribes or unsubscribes one flight's push notifications depending on
	 * state.isNotificationEnabled. The shared fields identify flight, airport, direction, schedule
	 * day, device and grace period either way.
	 */
	public void updateFlightNotificationState(FlightNotificationState state, String deviceId, String pushToken) throws IOException {
		RequestParams params = new RequestParams();
		params.put("operatingSystem", "ANDROID");
		params.put("flightId", state.getFlightId());
		params.put("iata", "OSL");
		params.put("direction", state.getDirection().code);
		params.put("schedule", NOTIFICATION_FORMAT.format(new Date(state.getScheduledDate())));
		params.put("applicationIdentifier", deviceId);
		params.put("applicationName", "osl");
		params.put("gracePeriod", String.valueOf(state.getGracePeriod()));

		HttpUriRequest request;

		// Enabling sends a POST with all fields as a JSON body plus push token and language.
		// Disabling sends a DELETE with the shared fields appended to the URL from
		// RequestParams.asGetParams.
		if (state.isNotificationEnabled()) {
			params.put("pushServiceToken", pushToken);
			params.put("language", OslApplication.getLanguageCode());
			request = new HttpPost(NOTIFICATION_URL);
			setJsonBody((HttpPost) request, params.asJson());
		} else {
			request = new HttpDelete(NOTIFICATION_URL + params.asGetParams());
		}

		setBasicAuth(request, NOTIFICATION_AUTH_NAME, NOTIFICATION_AUTH_PASS);

		// 400 and 422 responses carry an API error body that is checked below
		StatusCodeChecker customStatusChecker = new StatusCodeChecker() {
			@Override public boolean checkStatus(int statusCode) {
				return statusCode / 100 == 2 || statusCode == 400 || statusCode == 422;
			}
		};

		// Accepted replies, including 400 and 422, are parsed, and checkResponse throws an
		// API-error exception unless the body's statusCode is 201. A 2xx reply with any other body
		// code still fails.
		parseJson(JsonFlightNotificationResponse.class, exec(request, customStatusChecker)).checkResponse();
	}

	// Picks the URL for the environment the app is built for
	private static String select(String dev, String stage, String prod) {
		// Both tests compare against the literal "prod", so the first condition is false and prod
		// is returned.
		return !"prod".equals("prod") ?
				"stage".equals("prod") ? stage : dev :
				prod;
	}

}
