package no.ixsalio.osl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/**
 * What the tests and the start share: the replacement server, started once and pointed at by
 * the "osl.server" setting; activities started from the intents the app sends, as Android starts
 * them; waiting for loads that run on other threads and post to the main looper.
 */
public final class Screens {

	private static ReplacementServer server;

	public static synchronized ReplacementServer server() {
		if (server == null) {
			try {
				server = ReplacementServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("osl.server", server.url());
		}
		return server;
	}

	/** Starts the activity of the intent that the given one sent last, as Android would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) throw new AssertionError("no activity was started from " + from);
		return start(intent);
	}

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds, for at most the given time; the looper's
	 * clock goes on with the real one (animations, delayed posts).
	 */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/**
	 * Runs the main looper until no AsyncTask runs or waits and the looper has nothing due, twice in
	 * a row (a task just handed to a new pool thread is not counted yet), for at most the given
	 * time. Tasks hand their results to the main looper, and the app's static task state (the
	 * notification sync's flags) outlives a test: a test that starts tasks ends with this.
	 */
	public static boolean settle(long millis) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] quiet = {0};
		return idleUntil(() -> {
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet[0] = idle ? quiet[0] + 1 : 0;
			return quiet[0] == 2;
		}, millis);
	}

	/**
	 * Draws the view into a PNG under target/screenshots (screenshot.dir). Nothing draws the
	 * screen here between frames, so the window's drawing time is brought to now before each draw
	 * (view animations read it), and a first draw starts the fading images, which have ended by
	 * the second.
	 */
	public static File capture(View view, String name) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		draw(view, bitmap);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		draw(view, bitmap);
		File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
		dir.mkdirs();
		File file = new File(dir, name);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void draw(View view, Bitmap bitmap) {
		try {
			Field attachInfo = View.class.getDeclaredField("mAttachInfo");
			attachInfo.setAccessible(true);
			Object info = attachInfo.get(view);
			Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
			drawingTime.setAccessible(true);
			drawingTime.setLong(info, SystemClock.uptimeMillis());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		view.draw(new Canvas(bitmap));
	}
}
