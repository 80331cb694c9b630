package no.ixsalio.osl.ui.screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.ui.activities.HomeScreen;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private static JSONObject get(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Screens.server().url() + path).openConnection();
		connection.setRequestProperty("Authorization", "Basic dGVzdDp0ZXN0");
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static String weather() throws Exception {
		double temperature = get("/services/public/weather/now/OSL").getJSONObject("weather").getDouble("temperature");
		return String.format(Locale.US, "%1$.0f°C", temperature);
	}

	private static String waitingTime() throws Exception {
		JSONObject queue = get("/Api/QueueTime/OSL?language=no");
		return queue.getBoolean("IsOutdated") ? "-" : queue.getString("MoreOrLess") + " " + queue.getString("Time") + " min";
	}

	@Test
	public void startReachesHomeScreenWithTheServersWeatherAndWaitingTime() throws Exception {
		Screens.server();
		String weatherBefore = weather(), waitingBefore = waitingTime();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Activity home = Screens.next(splash);
		assertTrue(home instanceof HomeScreen);
		assertTrue(splash.isFinishing());

		TextView temperature = home.findViewById(R.id.weather_temperature);
		TextView waiting = home.findViewById(R.id.home_waiting_time);
		assertTrue(Screens.idleUntil(() -> temperature.length() > 0 && waiting.length() > 0, 15000));
		String weatherAfter = weather(), waitingAfter = waitingTime();

		// the server's values move with the clock: the screen shows the one of that moment
		String shown = temperature.getText().toString();
		assertTrue(shown, shown.equals(weatherBefore) || shown.equals(weatherAfter));
		String shownWaiting = waiting.getText().toString();
		assertTrue(shownWaiting, shownWaiting.endsWith(": " + waitingBefore) || shownWaiting.endsWith(": " + waitingAfter));
	}
}
