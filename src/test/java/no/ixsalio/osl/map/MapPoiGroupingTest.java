/*
 * Checks how `MapPoiManager` sorts loaded points into categories and gates, and how
 * `MapGatesAdapter` orders gates. The first two tests load from the test server and treat
 * `getGates` turning non-null as the sign that loading finished. The second test puts a rewriting
 * HTTP proxy in front of that server and swaps the manager cache, restoring both afterwards. The
 * last test builds POIs by hand.
 */
package no.ixsalio.osl.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.map.domain.MapDirection;
import no.ixsalio.osl.map.domain.MapPoi;
import no.ixsalio.osl.map.domain.MapPoiCategory;
import no.ixsalio.osl.map.logic.poi.MapPoiManager;
import no.ixsalio.osl.map.ui.adapters.MapGatesAdapter;

@RunWith(RobolectricTestRunner.class)
public class MapPoiGroupingTest {

	private static List<String> names(List<MapPoiCategory> categories) {
		List<String> names = new ArrayList<>();
		// Each entry is the name and POI count, such as "Shops 4", so one assertion checks both
		// the order and the size of each category.
		for (MapPoiCategory c : categories) names.add(c.getName() + " " + c.getPoiList().size());
		return names;
	}

	@Test
	public void gatesComeFromTheDepartureLayerAndEmptyCategoriesAreDropped() {
		Screens.server();
		MapPoiManager manager = MapPoiManager.get();
		manager.loadPoiList();
		assertTrue(Screens.idleUntil(() -> manager.getGates() != null, 20000));

		// gates (22 and 34) leave both directions' categories; lifts have no POI, belts none in departures
		assertEquals(Arrays.asList("Services 3", "Restaurants 4", "Shops 4", "Toilets 3", "Cash machine 1", "Information 1"),
				names(manager.getCategories(MapDirection.DEPARTURE)));
		assertEquals(Arrays.asList("Services 3", "Restaurants 1", "Shops 2", "Toilets 1", "Information 1", "Baggage belts 3"),
				names(manager.getCategories(MapDirection.ARRIVAL)));
		// All 26 gates are departure POIs flagged as gates.
		assertEquals(26, manager.getGates().size());
		for (MapPoi gate : manager.getGates()) {
			assertEquals(MapDirection.DEPARTURE, gate.getDirection());
			assertTrue(gate.isGate());
		}
		// the arrival gates stay points of the map, with their category and area
		MapPoi arrivalGate = manager.getPoiById(510002, MapDirection.ARRIVAL);
		assertEquals("GATE / ARRIVALS HALL", arrivalGate.getCategoryAndArea());
		assertEquals("Gate F5", arrivalGate.getDisplayName());
	}

	@Test
	public void layersWithoutAnAreaFieldStillLoadTheirPoisAndGates() throws Exception {
		// The real server's base URL is kept both to forward requests and to restore the property
		// afterwards.
		String server = Screens.server().url();
		// the same layers, less their area field
		HttpServer noAreas = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		noAreas.createContext("/", exchange -> {
			byte[] body;
			try (InputStream in = new URL(server + exchange.getRequestURI()).openStream()) {
				// Each response is forwarded with every "OMRADE_" replaced by "ZONE_", so area
				// fields such as `OMRADE_ENGELSK` vanish from both the layer descriptions and the
				// features.
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("OMRADE_", "ZONE_").getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		noAreas.start();
		// Managers are cached in the static `sInstanceMap`. Clearing it makes the next `get()`
		// build a new manager instead of returning one loaded earlier.
		Field instances = MapPoiManager.class.getDeclaredField("sInstanceMap");
		instances.setAccessible(true);
		((Map<?, ?>) instances.get(null)).clear();
		// Points the new manager's requests at the proxy.
		System.setProperty("osl.server", "http://127.0.0.1:" + noAreas.getAddress().getPort());
		try {
			MapPoiManager manager = MapPoiManager.get();
			manager.loadPoiList();
			assertTrue(Screens.idleUntil(() -> manager.getGates() != null, 20000));
			assertEquals(26, manager.getGates().size());
			// Without an area field the gate still loads, but with a null area.
			assertNull(manager.getPoiById(510002, MapDirection.ARRIVAL).getArea());
		} finally {
			System.setProperty("osl.server", server);
			((Map<?, ?>) instances.get(null)).clear();
			noAreas.stop(0);
		}
	}

	@Test
	public void theGatesListPutsTheFirstGateFirstThenSortsByName() {
		MapPoiCategory gate = new MapPoiCategory();
		gate.setName("Gate");
		List<MapPoi> pois = new ArrayList<>();
		// Each pair is a POI id and a name, given deliberately out of order.
		for (Object[] g : new Object[][] {{500060, "A6"}, {500058, "F9"}, {500061, "A10"}, {500059, "B3"}}) {
			MapPoi poi = new MapPoi();
			poi.setPoiId((Integer) g[0]);
			poi.setName((String) g[1]);
			poi.setCategoryId(22);
			poi.setCategory(gate);
			pois.add(poi);
		}
		MapGatesAdapter adapter = new MapGatesAdapter(RuntimeEnvironment.getApplication(), pois);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).getDisplayName());
		// F9, which has the lowest id here, comes first. The rest sort as strings, so "A10"
		// precedes "A6" because '1' < '6'. Display names prefix the category name.
		assertEquals(Arrays.asList("Gate F9", "Gate A10", "Gate A6", "Gate B3"), names);
		// the list given is kept in its order
		assertEquals("A6", pois.get(0).getName());
	}
}
