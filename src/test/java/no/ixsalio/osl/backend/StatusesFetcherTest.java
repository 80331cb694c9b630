/*
 * Calls StatusesFetcher.loadStatuses with the "osl.server" setting moved in two ways: to a port
 * where nothing listens, and to a socket that is open but never answers. A failed load returns
 * false, and statuses loaded before it are kept.
 */
package no.ixsalio.osl.backend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.statics.DataHolder;

@RunWith(RobolectricTestRunner.class)
public class StatusesFetcherTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Each test points "osl.server" somewhere else, so this puts back the shared replacement
	 * server's address for the tests that run after it in the same JVM.
	 */
	@After
	public void pointBackAtTheServer() {
		System.setProperty("osl.server", Screens.server().url());
	}

	@Test
	public void aFailedFetchKeepsTheStatusesItHas() throws Exception {
		Screens.server();
		assertTrue(StatusesFetcher.loadStatuses(app));
		assertFalse(DataHolder.getInstance().hasEmptyStatuses());
		int closed;
		// Binding to port 0 picks a free port, and closing the socket leaves that port refusing
		// connections.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("osl.server", "http://127.0.0.1:" + closed);
		assertFalse(StatusesFetcher.loadStatuses(app));
		assertFalse(DataHolder.getInstance().hasEmptyStatuses());
	}

	@Test
	public void aServerThatNeverAnswersTimesOut() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("osl.server", "http://127.0.0.1:" + silent.getLocalPort());
			// The load runs on its own thread, so a hang fails get after 20 seconds instead of
			// blocking the test run.
			FutureTask<Boolean> load = new FutureTask<>(() -> StatusesFetcher.loadStatuses(app));
			new Thread(load).start();
			assertFalse(load.get(20, TimeUnit.SECONDS));
		}
	}
}
