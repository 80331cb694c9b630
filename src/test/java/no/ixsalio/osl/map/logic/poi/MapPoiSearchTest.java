/*
 * Checks POI, category and gate search against the POI list that MapPoiManager loads from the test
 * server before each test. The searches read that shared list, so every assertion depends on the
 * setup wait. Each result is compared as its direction initial plus its display name, which checks
 * the order and the direction together.
 */
package no.ixsalio.osl.map.logic.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.map.domain.MapPoi;
import no.ixsalio.osl.map.domain.MapPoiCategory;

@RunWith(RobolectricTestRunner.class)
public class MapPoiSearchTest {

	@Before
	public void loadPois() {
		// Started before the load so that loadPoiList has a server to read from.
		Screens.server();
		MapPoiManager.get().loadPoiList();
		// loadPoiList has not finished when it returns, so the test waits up to 20000 ms for
		// getGates() to be non-null before any search runs.
		assertTrue(Screens.idleUntil(() -> MapPoiManager.get().getGates() != null, 20000));
	}

	private static List<String> names(List<MapPoi> pois) {
		List<String> names = new ArrayList<>();
		// Uses the first letter of the direction's enum name, so a departure gate C10 becomes "D
		// Gate C10".
		for (MapPoi poi : pois) names.add(poi.getDirection().name().charAt(0) + " " + poi.getDisplayName());
		return names;
	}

	@Test
	public void poisAndCategoriesMatchByWordStartGatesByWholeWord() {
		// names and aliases, gates first, then arrivals, then departures
		assertEquals(Arrays.asList("D Gate C10", "D Gate C12", "D Gate C14"), names(MapPoiSearch.searchPois("c1")));
		// No name holds "choc", so these two are found through their aliases, and upper case still
		// matches.
		assertEquals(Arrays.asList("A Duty Free Arrivals", "D Duty Free Departures"), names(MapPoiSearch.searchPois("CHOC")));
		// Every filter word must start a word: "duty" and "dep" both start words in the departures
		// name, so the arrivals one drops out.
		assertEquals(Arrays.asList("D Duty Free Departures"), names(MapPoiSearch.searchPois("duty dep")));
		// every word in one text: the name or the aliases
		assertEquals(0, MapPoiSearch.searchPois("choc dep").size());
		assertEquals(0, MapPoiSearch.searchPois("late").size());
		// the arrival gates are dropped at load, so only the departure gate is found
		assertEquals(Arrays.asList("D Gate A2"), names(MapPoiSearch.searchPois("a2")));

		List<MapPoiCategory> categories = MapPoiSearch.searchCategories("s");
		List<String> found = new ArrayList<>();
		for (MapPoiCategory c : categories) found.add(c.getDirection().name().charAt(0) + " " + c.getName());
		assertEquals(Arrays.asList("A Services", "A Shops", "D Services", "D Shops"), found);

		// Gates need whole words, so "c1" finds none of the C10, C12 and C14 that searchPois
		// returned above.
		assertEquals(0, MapPoiSearch.searchGate("c1").size());
		assertEquals(Arrays.asList("D Gate C12"), names(MapPoiSearch.searchGate("C12")));
		assertEquals(Arrays.asList("D Gate D7"), names(MapPoiSearch.searchGate("gate d7")));

		// An empty or null query gives null rather than an empty list, so callers must check for
		// null.
		assertNull(MapPoiSearch.searchPois(""));
		assertNull(MapPoiSearch.searchCategories(null));
		assertNull(MapPoiSearch.searchGate(""));
	}

	@Test
	public void aPoiIsFoundByItsInfoIdArrivalsFirst() {
		// Arrivals come first, so info id 304 resolves to the arrivals POI.
		assertEquals("Duty Free Arrivals", MapPoiSearch.searchPoi(304).getName());
		assertEquals("Fjord Café", MapPoiSearch.searchPoi(201).getName());
		// a POI id is no info id
		assertNull(MapPoiSearch.searchPoi(300201));
	}
}
