package no.ixsalio.osl.backend.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.VehicleItem.VehicleType;
import no.ixsalio.osl.backend.entity.VehicleSearchByNameRequest;
import no.ixsalio.osl.backend.entity.VehicleStation;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;

/**
 * The station search leaves out the places of the other kind of transport and the ferry and
 * platform places, as the server's places.txt has them.
 */
@RunWith(RobolectricTestRunner.class)
public class GetVehiclesStationNamesTest {

	@Test
	public void eachKindOfTransportKeepsItsOwnStations() {
		Screens.server();
		// places.txt: Oslo lufthavn, Oslo lufthavn [tog], Oslo S, Oslo bussterminal, Oslo S #14, Oslo Vippetangen ferge
		assertEquals(Arrays.asList("Oslo lufthavn", "Oslo lufthavn [tog]", "Oslo S"), search("Oslo", VehicleType.TRAIN));
		assertEquals(Arrays.asList("Oslo lufthavn", "Oslo S", "Oslo bussterminal"), search("Oslo", VehicleType.BUS));
		// Drammen [tog], Drammen Bussterminal
		assertEquals(Arrays.asList("Drammen [tog]"), search("Drammen", VehicleType.TRAIN));
		assertEquals(Arrays.asList("Drammen Bussterminal"), search("Drammen", VehicleType.BUS));
		// a space in the name goes in the path as %20
		assertEquals(Arrays.asList("Oslo S"), search("Oslo S", VehicleType.TRAIN));
	}

	@Test
	public void aFailedSearchGoesToTheErrorHandler() throws Exception {
		String server = Screens.server().url();
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		try {
			System.setProperty("osl.server", "http://127.0.0.1:" + closed);
			assertNull(search("Oslo", VehicleType.TRAIN));
		} finally {
			System.setProperty("osl.server", server);
		}
	}

	/**
	 * The names the task hands on, or null when it reports an error.
	 */
	private static List<String> search(String text, VehicleType type) {
		VehicleSearchByNameRequest request = new VehicleSearchByNameRequest();
		request.setStationName(text);
		request.setVehicleMode(type);
		final List<List<String>> result = new ArrayList<>();
		AbstractUpdateListener<VehicleStation> listener = new AbstractUpdateListener<VehicleStation>(RuntimeEnvironment.getApplication(), null) {
			{
				useList = true;
			}

			@Override
			public void updateListData(List<VehicleStation> stations) {
				List<String> names = new ArrayList<>();
				for (VehicleStation station : stations) names.add(station.getName());
				result.add(names);
			}

			@Override
			public void errorHandle(Integer resultCode) {
				result.add(null);
			}
		};
		new GetVehiclesStationNames(listener, request).executeTask();
		Screens.idleUntil(() -> !result.isEmpty(), 10000);
		assertEquals(1, result.size());
		return result.get(0);
	}
}
