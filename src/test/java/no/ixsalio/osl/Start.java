package no.ixsalio.osl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import no.ixsalio.osl.ui.screens.SplashScreen;

/**
 * The start (not a test: surefire's names don't match it). Starts the replacement server, points
 * the app at it, starts SplashScreen as Android starts the launcher, lets it open HomeScreen,
 * waits for the home screen's loads and saves a PNG of each screen under target/screenshots.
 * An argument names another activity to start from the home screen.
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=no.ixsalio.osl.Start -Drobolectric.usePreinstrumentedJars=false [-Dexec.args=ActivityClass]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		System.out.println("replacement server at " + Screens.server().url());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
		report(Screens.capture(splash.getWindow().getDecorView(), "SplashScreen.png"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Activity home = Screens.next(splash);
		TextView waiting = home.findViewById(R.id.home_waiting_time);
		TextView temperature = home.findViewById(R.id.weather_temperature);
		ImageView symbol = home.findViewById(R.id.weather_image);
		ViewPager campaigns = home.findViewById(R.id.campaign_view_pager);
		Screens.idleUntil(() -> waiting.length() > 0 && temperature.length() > 0 && symbol.getDrawable() != null
				&& campaigns.getChildCount() > 0 && ((ImageView) campaigns.getChildAt(0)).getDrawable() != null, 20000);
		report(Screens.capture(home.getWindow().getDecorView(), "HomeScreen.png"));
		Dialog popup = ShadowDialog.getLatestDialog(); // the airport message, when a new one waits
		if (popup != null && popup.isShowing()) {
			report(Screens.capture(popup.getWindow().getDecorView(), "HomeScreen-message.png"));
		}

		SlidingDrawer webcam = home.findViewById(R.id.webcam_slider);
		ImageView webcamImage = home.findViewById(R.id.webcam_image);
		webcam.open();
		// the drawer takes the image's height at its next layout
		Screens.idleUntil(() -> webcamImage.getDrawable() != null && webcam.getHeight() > webcamImage.getHeight(), 15000);
		report(Screens.capture(home.getWindow().getDecorView(), "HomeScreen-webcam.png"));
		webcam.close();

		String other = System.getProperty("start.activity");
		if (other != null) {
			home.startActivity(new Intent(home, Class.forName(other)));
			Activity screen = Screens.next(home);
			Screens.idleUntil(() -> false, 5000);
			report(Screens.capture(screen.getWindow().getDecorView(), screen.getClass().getSimpleName() + ".png"));
		}
	}

	private static void report(java.io.File png) {
		System.out.println("wrote " + png.getPath());
	}

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("start.activity", args[0]);
		}
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
