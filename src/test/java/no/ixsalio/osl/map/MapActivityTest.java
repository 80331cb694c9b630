/*
 * Drives the airport map screen under Robolectric the way a user would. Each test starts the map
 * in one of three ways: from the home screen's dashboard, from a plain intent, or from the builder
 * that names a gate. It then waits until the drawer content is visible and acts only through the
 * static helpers below. The helpers read list rows by rendering each adapter row, tap a row once
 * it is on screen, run a search through the search widget, and turn map coordinates into pixels to
 * tap the map view. `popup` reports the result as its type and title lines.
 * `MapShopDetailsActivityTest` reuses `open`, `search` and `tapRow`.
 */
package no.ixsalio.osl.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.map.ui.activity.MapActivity;
import no.ixsalio.osl.map.ui.activity.MapShopDetailsActivity;
import no.ixsalio.osl.ui.activities.HomeScreen;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	/** Starts the map with the intent the app sends and waits until the drawer's lists are filled. */
	static MapActivity open(Intent intent) {
		Screens.server();
		// The cast holds only because every caller passes an intent naming `MapActivity`, either
		// directly or from its builder.
		return loaded((MapActivity) Screens.start(intent));
	}

	static MapActivity loaded(MapActivity map) {
		View content = map.findViewById(R.id.map_drawer_content);
		// `idleUntil`'s result is asserted, so a drawer that is still hidden after 20000 ms fails
		// the test here rather than at a later lookup.
		assertTrue(Screens.idleUntil(() -> content.getVisibility() == View.VISIBLE, 20000));
		return map;
	}

	static List<String> rows(MapActivity map, int listId) {
		ListView list = map.findViewById(listId);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null `convertView` makes the adapter build a fresh row for each position, so every
			// row is read, not only the ones the `ListView` currently shows.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.map_list_item_title)).getText().toString());
		}
		return titles;
	}

	/** Taps the row with this title, as the user does once the list shows it. */
	static void tapRow(MapActivity map, int listId, String title) {
		ListView list = map.findViewById(listId);
		// `indexOf` gives the first matching row. With duplicate titles, such as the search list's
		// "Shops" under both directions, the departure one is tapped.
		int pos = rows(map, listId).indexOf(title);
		assertTrue(title, pos >= 0);
		// `setSelection` scrolls toward the row, and the wait lets layout run until the row lies
		// between the first and last visible positions, because `performItemClick` needs the row's
		// child view.
		list.setSelection(pos);
		Screens.idleUntil(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() <= pos
				&& pos <= list.getLastVisiblePosition(), 2000);
		// Children are counted from the first visible position: row 7 with first visible 3 is
		// child 4. The position is also passed as the row id.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		// The condition is always true and the limit is zero, so this call does not wait for any
		// result of the click.
		Screens.idleUntil(() -> true, 0);
	}

	static void search(MapActivity map, String query) {
		// The search button is clicked first to open the widget; `setQuery` with true both sets
		// and submits the query.
		map.findViewById(R.id.map_search).performClick();
		((SearchView) map.findViewById(R.id.map_search_widget)).setQuery(query, true);
		Screens.idleUntil(() -> true, 0);
	}

	static MapView mapView(MapActivity map) {
		// The map view is taken as the first child of the `map_content` container.
		return (MapView) ((ViewGroup) map.findViewById(R.id.map_content)).getChildAt(0);
	}

	/** Taps the map this many dp above the map point (a pin stands above its point). */
	static void tapMap(MapActivity map, double x, double y, float above) {
		MapView view = mapView(map);
		// The map point under pixel (0,0) anchors the conversion, and the step from pixel 0 to
		// pixel 1 gives map units per pixel. That x resolution is used for y too.
		Point corner = view.toMapPoint(0, 0);
		double resolution = view.toMapPoint(1, 0).getX() - corner.getX();
		float sx = (float) ((x - corner.getX()) / resolution);
		// Screen y grows downward while map y grows upward, hence `corner.getY() - y`. With corner
		// (2000, 13000), resolution 0.5, point (2120, 12920), `above` 30 and density 1.5: sx = 240
		// and sy = 160 - 45 = 115.
		float sy = (float) ((corner.getY() - y) / resolution) - above * map.getResources().getDisplayMetrics().density;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same spot, 50 ms apart with no meta state, form a single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sx, sy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, sx, sy, 0));
		Screens.idleUntil(() -> true, 0);
	}

	/** The popup's type and title lines, or null while it is hidden. */
	static String popup(MapActivity map) {
		TextView title = map.findViewById(R.id.map_popup_title);
		// `isShown` is false when the title or any ancestor is hidden, so a closed popup gives
		// null rather than its last text.
		if (!title.isShown()) return null;
		return ((TextView) map.findViewById(R.id.map_popup_type)).getText() + " | " + title.getText();
	}

	@Test
	public void opensForDeparturesAndTheSpinnerSwitchesToArrivalsAndBack() {
		Screens.server();
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		ViewGroup dashboard = home.findViewById(no.ixsalio.osl.R.id.home_screen_dashboard);
		List<View> tiles = new ArrayList<>();
		for (int row = 0; row < dashboard.getChildCount(); row++) {
			ViewGroup rowView = (ViewGroup) dashboard.getChildAt(row);
			for (int i = 0; i < rowView.getChildCount(); i++) tiles.add(rowView.getChildAt(i));
		}
		// Tiles are gathered row by row across the dashboard, so index 7 counts across row
		// boundaries.
		tiles.get(7).performClick(); // the eighth tile is the map
		// The activity started by the tile click is taken as the next screen after home.
		MapActivity map = loaded((MapActivity) Screens.next(home));
		Spinner spinner = map.findViewById(R.id.map_action_bar_spinner);

		assertEquals("Departure", ((TextView) spinner.getSelectedView()).getText().toString());
		assertEquals(Arrays.asList("Restaurants", "Shops", "Services", "Cash machine", "Information", "Toilets"),
				rows(map, R.id.map_places_list));
		// the information desks of the two directions lie 22 map units apart
		tapMap(map, 2120, 12920, 0);
		assertEquals("INFORMATION / DEPARTURES HALL | Information desk", popup(map));

		// Index 1 switches to arrivals. The places list is refilled, so the wait is for "Baggage
		// belts", a row only arrivals has.
		spinner.setSelection(1);
		Screens.idleUntil(() -> rows(map, R.id.map_places_list).contains("Baggage belts"), 2000);
		assertEquals("Arrival", ((TextView) spinner.getSelectedView()).getText().toString());
		assertEquals(Arrays.asList("Restaurants", "Shops", "Services", "Baggage belts", "Information", "Toilets"),
				rows(map, R.id.map_places_list));
		assertEquals("Search in arrivals", ((SearchView) map.findViewById(R.id.map_search_widget)).getQueryHint().toString());
		// The direction switch leaves no popup open.
		assertEquals(null, popup(map));
		tapMap(map, 2110, 12900, 0);
		assertEquals("INFORMATION / ARRIVALS HALL | Information desk", popup(map));

		spinner.setSelection(0);
		// "Cash machine" appears only in departures, so its return marks the switch back.
		Screens.idleUntil(() -> rows(map, R.id.map_places_list).contains("Cash machine"), 2000);
		tapMap(map, 2180, 12910, 0);
		assertEquals("CASH MACHINE / DEPARTURES HALL | Cash machine", popup(map));
	}

	@Test
	public void placesGroupTheCategoriesAndGatesListTheGates() {
		MapActivity map = open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
		// Tapping a category expands it in place: a "Show all" row and the category's POIs follow
		// it before the next category.
		tapRow(map, R.id.map_places_list, "Shops");
		assertEquals(Arrays.asList("Restaurants", "Shops", "Show all", "Duty Free Departures", "Mountain Outfitters",
				"Souvenir Corner", "The Bookshelf", "Services", "Cash machine", "Information", "Toilets"),
				rows(map, R.id.map_places_list));
		// "Show all" shows the category's pins without opening any popup.
		tapRow(map, R.id.map_places_list, "Show all");
		assertEquals(null, popup(map));
		// a tap high on a pin finds it; without a pin there is nothing there
		tapMap(map, 1800, 12830, 30);
		assertEquals("SHOPS / DOMESTIC | Souvenir Corner", popup(map));
		tapMap(map, 2110, 12960, 30);
		assertEquals(null, popup(map));

		// Choosing another category changes which pins a tap can hit.
		tapRow(map, R.id.map_places_list, "Toilets");
		tapMap(map, 2110, 13100, 30);
		assertEquals("TOILETS / CENTRAL BUILDING | Toilets", popup(map));

		((ViewGroup) map.findViewById(R.id.map_tabs_widget)).getChildAt(1).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.map_places_list).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_gates_list).getVisibility());
		List<String> gates = rows(map, R.id.map_gates_list);
		assertEquals(26, gates.size());
		// "Gate C10" after "Gate B3" and the 26-row count check the list's order and that no gate
		// is left out.
		assertEquals(Arrays.asList("Gate A2", "Gate A4", "Gate A6", "Gate B3", "Gate C10"), gates.subList(0, 5));
		tapRow(map, R.id.map_gates_list, "Gate D7");
		assertEquals("GATE / CENTRAL BUILDING | Gate D7", popup(map));
	}

	@Test
	public void startedWithTheGateOfAFlightShowsThatGate() {
		// A gate named in the intent opens its popup with no tap.
		MapActivity map = open(MapActivity.builder().showGate("F5").build(RuntimeEnvironment.getApplication()));
		assertEquals("GATE / INTERNATIONAL | Gate F5", popup(map));
	}

	@Test
	public void searchFindsCategoriesAndPoisByWordStartListedByDirection() {
		MapActivity map = open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
		// Searching hides the tabs, and results come grouped under a header per direction. None of
		// these titles contains "wine", so matches are not limited to names.
		search(map, "wine");
		assertEquals(View.GONE, map.findViewById(R.id.map_tabs_widget).getVisibility());
		assertEquals(Arrays.asList("Results in departures", "Duty Free Departures", "Northern Lights Bar",
				"Results in arrivals", "Duty Free Arrivals"), rows(map, R.id.map_search_results_list));

		// Categories appear among the results, and "Shops" shows under both direction headers.
		search(map, "sh");
		assertEquals(Arrays.asList("Results in departures", "Shops", "Mountain Outfitters",
				"Results in arrivals", "Shops"), rows(map, R.id.map_search_results_list));

		// An empty direction still gets its header, followed by a single "No results" row.
		search(map, "c1");
		assertEquals(Arrays.asList("Results in departures", "Gate C10", "Gate C12", "Gate C14",
				"Results in arrivals", "No results"), rows(map, R.id.map_search_results_list));
		tapRow(map, R.id.map_search_results_list, "Gate C12");
		assertEquals("GATE / NORTH PIER | Gate C12", popup(map));
	}

	@Test
	public void aTapOnAPinShowsItsPopupAndTheInfoButtonOpensTheShop() {
		MapActivity map = open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
		search(map, "perfume");
		tapRow(map, R.id.map_search_results_list, "Duty Free Departures");
		// A tap far from any pin leaves the popup hidden.
		tapMap(map, 2600, 13400, 0);
		assertEquals(null, popup(map));

		tapMap(map, 2200, 12880, 30);
		assertEquals("SHOPS / DEPARTURES HALL | Duty Free Departures", popup(map));
		View info = map.findViewById(R.id.map_popup_icon);
		assertTrue(info.isShown());
		info.performClick();
		// `peek` leaves the intent queued, so `Screens.next` below can still take the started
		// activity.
		Intent details = shadowOf(map).peekNextStartedActivity();
		assertEquals(MapShopDetailsActivity.class.getName(), details.getComponent().getClassName());
		MapShopDetailsActivity shop = (MapShopDetailsActivity) Screens.next(map);
		TextView name = shop.findViewById(R.id.map_shop_name);
		// The shop name shows only after the details load, which is bounded to 20000 ms.
		assertTrue(Screens.idleUntil(() -> name.isShown(), 20000));
		assertEquals("Duty Free Departures", name.getText().toString());

		// a shop without an info id has no info button
		tapMap(map, 1800, 12830, 0);
		assertEquals("SHOPS / DOMESTIC | Souvenir Corner", popup(map));
		// `info` is the same view found before, now hidden for this shop.
		assertFalse(info.isShown());
	}
}
