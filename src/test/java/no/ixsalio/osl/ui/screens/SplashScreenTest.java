/*
 * Tests the splash screen and the background work it starts. The splash screen opens the home
 * screen after half a second, resets stored flags when the database version changes, and closes on
 * back. The waiting-time and weather loaders fetch again every two minutes. The name-descriptions
 * service stores flight status texts when none are saved, or when the last update is 31 days old.
 * Expected values come straight from the same server through get, and Loads collects what a loader
 * delivers. AppPreferences and the app's loaders live on from test to test, so each test sets the
 * preferences it needs, and the timing test uses loaders of its own.
 */
package no.ixsalio.osl.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.GetNameDescriptionsService;
import no.ixsalio.osl.backend.entity.StatusItem;
import no.ixsalio.osl.backend.parsers.FlightStatusesParser;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.db.DBConstants;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.domain.WeatherInfo;
import no.ixsalio.osl.tasks.BaseLoader;
import no.ixsalio.osl.tasks.SecurityWaitingTimeLoader;
import no.ixsalio.osl.tasks.WeatherLoader;
import no.ixsalio.osl.ui.activities.HomeScreen;
import no.ixsalio.osl.ui.activities.HomeScreenTest;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private static JSONObject get(String path) throws Exception {
		// Builds the address from the server's base URL and the path, and reads the whole body as
		// one UTF-8 JSON object.
		HttpURLConnection connection = (HttpURLConnection) new URL(Screens.server().url() + path).openConnection();
		connection.setRequestProperty("Authorization", "Basic dGVzdDp0ZXN0");
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static String weather() throws Exception {
		double temperature = get("/services/public/weather/now/OSL").getJSONObject("weather").getDouble("temperature");
		// Formats with Locale.US and no decimals, the way temperature() does, so 3.6 becomes
		// "4°C".
		return String.format(Locale.US, "%1$.0f°C", temperature);
	}

	private static String waitingTime() throws Exception {
		JSONObject queue = get("/Api/QueueTime/OSL?language=no");
		// An outdated queue reads "-"; otherwise the two fields and "min" are joined with spaces,
		// so "about" and "7" give "about 7 min".
		return queue.getBoolean("IsOutdated") ? "-" : queue.getString("MoreOrLess") + " " + queue.getString("Time") + " min";
	}

	private static SplashScreen launch() {
		// A launcher intent starts the splash screen the same way the home screen's icon does.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
	}

	private static String temperature(WeatherInfo weather) {
		return String.format(Locale.US, "%1$.0f°C", weather.getTemperature());
	}

	/** What a loader hands its listeners. */
	private static class Loads<T> extends BaseLoader.SimpleLoaderListener<T> {
		final List<T> loaded = new ArrayList<>();

		@Override
		public void onLoaded(String code, T data) {
			loaded.add(data);
		}
	}

	@Test
	public void startReachesHomeScreenWithTheLoadedWeatherAndWaitingTime() {
		Screens.server();
		SplashScreen splash = launch();
		// After 500 ms the splash screen has started the home screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Activity home = Screens.next(splash);
		assertTrue(home instanceof HomeScreen);
		assertTrue(splash.isFinishing());

		TextView temperature = home.findViewById(R.id.weather_temperature);
		ImageView symbol = home.findViewById(R.id.weather_image);
		TextView waiting = home.findViewById(R.id.home_waiting_time);
		// Temperature, weather symbol and waiting time all load asynchronously, so the wait ends
		// only when all three are shown.
		assertTrue(Screens.idleUntil(() -> temperature.length() > 0 && symbol.getDrawable() != null
				&& waiting.length() > 0, 15000));
		// the screen shows what the app's loaders hold (they keep it for every test of the run)
		Loads<String> waitingTime = new Loads<>();
		Loads<WeatherInfo> weather = new Loads<>();
		// loaded.get(0) is read straight after subscribe, so the check relies on a loader handing
		// a new listener the value it already holds.
		SecurityWaitingTimeLoader.get().subscribe(waitingTime);
		WeatherLoader.get().subscribe("OSL", weather);
		// The waiting text ends with a colon, a space and the loader's value.
		assertTrue(waiting.getText().toString().endsWith(": " + waitingTime.loaded.get(0)));
		assertEquals(temperature(weather.loaded.get(0)), temperature.getText().toString());
		// Unsubscribing keeps these listeners off the shared loaders for later tests.
		SecurityWaitingTimeLoader.get().unsubscribe(waitingTime);
		WeatherLoader.get().unsubscribe(weather);
		Screens.settle(5000);
	}

	@Test
	public void waitingTimeAndWeatherAreFetchedFromTheServerEveryTwoMinutes() throws Exception {
		Screens.server();
		// loaders of their own: the app's are shared by every test of the run
		SecurityWaitingTimeLoader waitingLoader = new SecurityWaitingTimeLoader();
		WeatherLoader weatherLoader = new WeatherLoader();
		Loads<String> waiting = new Loads<>();
		Loads<WeatherInfo> weather = new Loads<>();
		for (int load = 1; load <= 3; load++) {
			// Reads the server's values before the load, so a value that changes during the load
			// can still be matched.
			String waitingBefore = waitingTime(), weatherBefore = weather();
			if (load == 1) {
				waitingLoader.subscribe(waiting);
				weatherLoader.subscribe("OSL", weather);
			} else {
				// After 119 seconds no new load has happened, which keeps the count at load - 1;
				// one more second reaches two minutes.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
				Screens.settle(5000);
				assertEquals(load - 1, waiting.loaded.size());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			// An effectively final copy lets the lambda use the loop counter.
			int loads = load;
			assertTrue(Screens.idleUntil(() -> waiting.loaded.size() == loads && weather.loaded.size() == loads, 10000));
			// the server's values move with the clock: the loaders hold the one of that moment
			String held = waiting.loaded.get(load - 1), heldWeather = temperature(weather.loaded.get(load - 1));
			// The value held must equal the server's value from before or after the load, since
			// the server's values move with the clock.
			assertTrue(held, held.equals(waitingBefore) || held.equals(waitingTime()));
			assertTrue(heldWeather, heldWeather.equals(weatherBefore) || heldWeather.equals(weather()));
		}
		waitingLoader.unsubscribe(waiting);
		weatherLoader.unsubscribe(weather);
		Screens.settle(5000);
	}

	@Test
	public void aNewDbVersionResetsTheMessageAndDatesAndHomeScreenOpensAfterHalfASecond() {
		// The stored version is set to 67 and launching is expected to store 68, so a version
		// change is seen.
		AppPreferences.setLastDbVersion(67);
		AppPreferences.setUserSawAirportMessage(true);
		AppPreferences.setAirportMessageLastDate(new Date());
		AppPreferences.setDescriptionsUpdateLastDate(new Date());
		long created = SystemClock.uptimeMillis();
		SplashScreen splash = launch();

		// The splash screen starts the descriptions service on creation, before any time passes.
		Intent service = shadowOf(splash).getNextStartedService();
		assertEquals(GetNameDescriptionsService.class.getName(), service.getComponent().getClassName());
		assertEquals(68, AppPreferences.getLastDbVersion());
		assertFalse(AppPreferences.isUserSawAirportMessage());
		assertNull(AppPreferences.getAirportMessageLastDate());
		assertNull(AppPreferences.getDescriptionsUpdateLastDate());

		// showing the screen has run the clock on a little already
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 499 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		// One more millisecond reaches the 500 ms mark, when the home screen starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(HomeScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backOnTheSplashClosesItWithoutHomeScreen() {
		SplashScreen splash = launch();
		splash.onBackPressed();
		// A full second passes, longer than the 500 ms delay, yet no activity is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}

	private static void startDescriptionsService() {
		// startCommand runs onStartCommand with flags 0 and start id 1, as a started service
		// would.
		Robolectric.buildService(GetNameDescriptionsService.class).create().startCommand(0, 1);
	}

	private static int storedFlightStatuses(Application app) {
		// Counts every stored status row.
		try (Cursor cursor = app.getContentResolver().query(DBConstants.FLIGHT_STATUSES_CONTENT_URI, null, null, null, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void statusTextsAreFetchedWhenMissingAndThenMonthly() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Map<String, String> served = new HashMap<>();
		// Maps each status code the server sends to its English text, for comparison with what the
		// service stores.
		for (StatusItem item : HomeScreenTest.served("/flightStatuses.asp", new FlightStatusesParser()).getMessages()) {
			served.put(item.getCode(), item.getStatusTextEn());
		}

		AppPreferences.setStatusesSaved(false);
		AppPreferences.setDescriptionsUpdateLastDate(null);
		AppPreferences.setUserSawAirportMessage(true);
		// with the server out of reach nothing is marked fetched, so the next start tries again
		int closedPort;
		// Binds a free port and closes it again, so nothing listens there while osl.server points
		// at it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("osl.server", "http://127.0.0.1:" + closedPort);
		startDescriptionsService();
		Screens.settle(15000);
		// Points the property back at the test server before the next start.
		System.setProperty("osl.server", Screens.server().url());
		assertNull(AppPreferences.getDescriptionsUpdateLastDate());
		assertFalse(AppPreferences.isStatusesSaved());

		startDescriptionsService();
		assertTrue(Screens.idleUntil(() -> AppPreferences.getDescriptionsUpdateLastDate() != null, 10000));
		// After the fetch, the stored statuses equal what the server sends.
		assertEquals(served, DBDataManager.loadFlightsStatuses(app));
		// A fetch clears the flag that the user saw the airport message.
		assertFalse(AppPreferences.isUserSawAirportMessage());
		Screens.settle(5000);

		// within the month the service leaves them, and the seen flag, as they are
		Date updated = AppPreferences.getDescriptionsUpdateLastDate();
		AppPreferences.setUserSawAirportMessage(true);
		startDescriptionsService();
		Screens.settle(5000);
		// A second start within the month leaves the update date as it was.
		assertEquals(updated, AppPreferences.getDescriptionsUpdateLastDate());
		assertTrue(AppPreferences.isUserSawAirportMessage());

		// a month later they are fetched again
		Date monthOld = new Date(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
		AppPreferences.setDescriptionsUpdateLastDate(monthOld);
		startDescriptionsService();
		assertTrue(Screens.idleUntil(() -> AppPreferences.getDescriptionsUpdateLastDate().after(monthOld), 10000));
		// After the refetch the table holds twice as many rows as the server sends: the new rows
		// are added next to the earlier ones.
		assertEquals(2 * served.size(), storedFlightStatuses(app));
		assertFalse(AppPreferences.isUserSawAirportMessage());
		Screens.settle(5000);
	}
}
