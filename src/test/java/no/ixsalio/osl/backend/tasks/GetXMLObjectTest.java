/*
 * Checks that GetXMLObject reports an error when the server accepts the connection but never
 * answers. A server socket is bound on a free port and never accepts, and osl.server points at it
 * while the task runs. The listener collects each errorHandle code. The test expects exactly one
 * -1 within 15 seconds and restores osl.server afterwards.
 */
package no.ixsalio.osl.backend.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.AirportStatusItem;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.backend.parsers.AirportStatusParser;

@RunWith(RobolectricTestRunner.class)
public class GetXMLObjectTest {

	@Test
	public void aServerThatNeverAnswersTimesOut() throws Exception {
		// The URL of the test server, kept so osl.server can be restored in the finally block.
		String server = Screens.server().url();
		List<Integer> errors = new ArrayList<>();
		// The socket stays open until the try block ends; while it listens, a connection is taken
		// into its backlog instead of refused, but nothing is ever sent back.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("osl.server", "http://127.0.0.1:" + silent.getLocalPort());
			new GetXMLObject<>(new AirportStatusParser(), new AbstractUpdateListener<AirportStatusItem>(RuntimeEnvironment.getApplication(), null) {
				@Override
				public void errorHandle(Integer resultCode) {
					errors.add(resultCode);
				}
			}).executeTask(server + "/feeds/osl/airport-status.xml");
			// The 15-second bound must exceed the task's own timeout for the error to arrive in
			// time.
			assertTrue(Screens.idleUntil(() -> !errors.isEmpty(), 15000));
			// Exactly one error, with code -1, is expected.
			assertEquals(List.of(-1), errors);
		} finally {
			// Restored even on failure, so later tests reach the real server again.
			System.setProperty("osl.server", server);
		}
	}
}
