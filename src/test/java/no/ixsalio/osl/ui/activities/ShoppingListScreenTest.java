/*
 * Drives the shopping and restaurant screens under Robolectric, reaching them through the home
 * screen's dashboard tiles against the server from Screens.server(), and checks the names each tab
 * lists, where each row leads and what a shop's details screen shows. fromHome, which
 * WebViewScreenTest also uses, opens a screen the way a user does. loadedList must run before
 * shown or row, because the list fills asynchronously and those helpers read the adapter or the
 * laid-out rows. The last test calls the tab filters directly, with no server, to pin down how
 * each screen matches location and category.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.ui.widgets.HomeScreenDashboard;
import no.ixsalio.osl.ui.widgets.HomeScreenDashboard.DashboardItem;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListScreenTest {

	/** The home screen's tile of the item (the dashboard's rows hold the tiles in item order). */
	static View tile(HomeScreen home, DashboardItem item) {
		// The tiles sit inside row containers, so they are flattened in row order and the enum's
		// ordinal indexes that flat list; with rows of three tiles, ordinal 4 is the second tile
		// of the second row.
		HomeScreenDashboard dashboard = home.findViewById(R.id.home_screen_dashboard);
		List<View> tiles = new ArrayList<>();
		for (int row = 0; row < dashboard.getChildCount(); row++) {
			ViewGroup rowView = (ViewGroup) dashboard.getChildAt(row);
			for (int i = 0; i < rowView.getChildCount(); i++) tiles.add(rowView.getChildAt(i));
		}
		return tiles.get(item.ordinal());
	}

	static Activity fromHome(DashboardItem item) {
		// The server is set up before the activity, as in every test here that waits for loaded
		// data; the filter test, which loads nothing, skips it.
		Screens.server();
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		// Under Robolectric a click only records the intent it starts, so Screens.next is relied
		// on to hand back the opened screen, which callers cast to the type they expect.
		tile(home, item).performClick();
		return Screens.next(home);
	}

	private static ListView loadedList(Activity screen) {
		ListView list = screen.findViewById(R.id.listView);
		// Waits up to 15000 ms for an adapter with at least one row; an adapter that is set but
		// still empty counts as not loaded yet.
		assertTrue(Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000));
		return list;
	}

	/** The names the rows show, top to bottom. */
	private static List<String> shown(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through the adapter rather than read from the ListView's children, so
			// rows scrolled out of view are included too.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.shopping_screen_item_name)).getText().toString());
		}
		return names;
	}

	private static View row(ListView list, int position) {
		// setSelection only takes effect once the main looper has run the layout, and a ListView
		// holds children only for visible rows, so the child index is the position minus the first
		// visible one: position 5 with row 3 at the top is child 2.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String opened(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each click needs its own call
		// before the next check.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void shoppingListsTheShopsOfEachTabByNameWithDutyFreeFirstAbroadAndOnArrival() {
		ShoppingListScreen screen = (ShoppingListScreen) fromHome(DashboardItem.SHOPPING);
		ListView list = loadedList(screen);
		// The first tab lists the shops alphabetically.
		assertEquals(Arrays.asList("Book Corner", "Fjord Wear", "Gadget Gate", "Newsstand North", "Troll Gifts"), shown(list));

		// On this screen the tab buttons also carry the restaurants screen's ids.
		screen.findViewById(R.id.restaurants_screen_type_international).performClick();
		// On the international tab, Duty Free comes first and the other shops follow
		// alphabetically.
		assertEquals(Arrays.asList("Duty Free", "Arctic Deli", "Newsstand South", "Nordic Time", "Scent Gallery",
				"Travel Value"), shown(list));
		row(list, 0).performClick();
		assertEquals(DutyFreeStoreSelectorScreen.class.getName(), opened(screen));
		// The sixth row also opens the store selector, not the details screen, so that target does
		// not depend on the row being Duty Free.
		row(list, 5).performClick();
		assertEquals(DutyFreeStoreSelectorScreen.class.getName(), opened(screen));

		screen.findViewById(R.id.restaurants_screen_type_arrivals).performClick();
		assertEquals(Arrays.asList("Duty Free", "Arrivals Kiosk", "Last Minute Gifts"), shown(list));
		row(list, 0).performClick();
		assertEquals(DutyFreeStoreSelectorScreen.class.getName(), opened(screen));
		// Other rows open a details screen whose intent carries the shop's name as the "title"
		// extra.
		row(list, 2).performClick();
		Activity details = Screens.next(screen);
		assertEquals("Last Minute Gifts", details.getIntent().getStringExtra("title"));

		// The action bar's text button leads to the quotas screen.
		screen.findViewById(R.id.action_bar_text_button).performClick();
		assertEquals(QuotasScreen.class.getName(), opened(screen));
	}

	@Test
	public void restaurantsListTheEatingPlacesOfEachTab() {
		RestaurantsListScreen screen = (RestaurantsListScreen) fromHome(DashboardItem.RESTAURANTS);
		ListView list = loadedList(screen);
		assertEquals(Arrays.asList("Bean There", "Fjord Kitchen", "Runway Bar"), shown(list));
		screen.findViewById(R.id.restaurants_screen_type_international).performClick();
		assertEquals(Arrays.asList("Burger Stop", "Harbour Grill"), shown(list));
		screen.findViewById(R.id.restaurants_screen_type_arrivals).performClick();
		assertEquals(Arrays.asList("Welcome Coffee"), shown(list));

		row(list, 0).performClick();
		Activity details = Screens.next(screen);
		assertTrue(details instanceof ShopDetailsScreen);
		// The details screen puts the restaurant's name in the action bar title.
		assertEquals("Welcome Coffee", ((TextView) details.findViewById(R.id.action_bar_title)).getText().toString());
	}

	@Test
	public void shopDetailsShowDescriptionPhoneLinkHoursAndPictures() {
		ShoppingListScreen screen = (ShoppingListScreen) fromHome(DashboardItem.SHOPPING);
		// Row 0 of the first tab is Book Corner, whose details the rest of the test checks.
		row(loadedList(screen), 0).performClick();
		ShopDetailsScreen details = (ShopDetailsScreen) Screens.next(screen);

		assertEquals("Book Corner", ((TextView) details.findViewById(R.id.action_bar_title)).getText().toString());
		assertEquals("Novels, travel guides and children's books in Norwegian and English.",
				((TextView) details.findViewById(R.id.shop_details_description)).getText().toString());
		TextView phone = details.findViewById(R.id.shop_details_screen_phone);
		// The phone number is shown as Spanned text holding exactly one link, with a tel: URL of
		// the number written without spaces.
		URLSpan[] links = ((Spanned) phone.getText()).getSpans(0, phone.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("tel:+4764812002", links[0].getURL());
		ViewGroup days = details.findViewById(R.id.shop_details_work_days_layout);
		ViewGroup times = details.findViewById(R.id.shop_details_work_times_layout);
		// This shop has a single opening-hours entry, so the days and times layouts each hold one
		// row.
		assertEquals(1, days.getChildCount());
		assertEquals("Mon-Sun", ((TextView) days.getChildAt(0)).getText().toString());
		assertEquals("06:00-21:00", ((TextView) times.getChildAt(0)).getText().toString());

		int[] images = {R.id.shop_details_logo_image, R.id.shop_details_prod_one_image,
				R.id.shop_details_prod_two_image, R.id.shop_details_map_image};
		// The four pictures load asynchronously; the wait ends only when every one of them has a
		// drawable.
		assertTrue(Screens.idleUntil(() -> {
			for (int id : images) if (((ImageView) details.findViewById(id)).getDrawable() == null) return false;
			return true;
		}, 15000));
		// Each picture's parent container must be visible once its image is loaded.
		for (int id : images) assertEquals(View.VISIBLE, ((View) details.findViewById(id).getParent()).getVisibility());
	}

	@Test
	public void theListLoadsAgainAfterARotation() {
		Screens.server();
		// Built directly rather than from the home screen, because only the list's reload after
		// recreation matters here.
		ActivityController<ShoppingListScreen> controller = Robolectric.buildActivity(ShoppingListScreen.class).setup();
		loadedList(controller.get());
		// recreate() destroys the activity and builds a new one, and controller.get() then returns
		// the new instance, so loadedList waits on the new screen's list.
		controller.recreate();
		assertEquals("Book Corner", shown(loadedList(controller.get())).get(0));
	}

	@Test
	public void categoryFiltersTakeTheLocationExactlyAndTheirOwnCategories() {
		// create() alone is enough, since the filter methods need no started or resumed screen.
		ShoppingListScreen shops = Robolectric.buildActivity(ShoppingListScreen.class).create().get();
		assertTrue(shops.itemBelong2DomesticTab("Innland", "books"));
		assertTrue(shops.itemBelong2InterTab("Utland", "duty free"));
		assertTrue(shops.itemBelong2ArrivalsTab("Ankomst", "watches and jewellery"));
		assertFalse(shops.itemBelong2DomesticTab("Utland", "books"));
		// The location must match exactly: a lower-case location is rejected.
		assertFalse(shops.itemBelong2DomesticTab("innland", "books"));
		// Shop categories are also matched as written: "Books" fails where "books" passes.
		assertFalse(shops.itemBelong2DomesticTab("Innland", "Books"));
		assertFalse(shops.itemBelong2InterTab("Utland", "restaurant"));

		RestaurantsListScreen food = Robolectric.buildActivity(RestaurantsListScreen.class).create().get();
		assertTrue(food.itemBelong2DomesticTab("Innland", "Bar"));
		// The restaurants screen accepts an upper-case category, unlike the shops screen.
		assertTrue(food.itemBelong2InterTab("Utland", "FAST FOOD"));
		assertTrue(food.itemBelong2ArrivalsTab("Ankomst", "coffee shop"));
		assertFalse(food.itemBelong2ArrivalsTab("Utland", "restaurant"));
		assertFalse(food.itemBelong2DomesticTab("Innland", "kiosk"));
		// Each screen keeps its own categories: restaurants reject "duty free", and the
		// international shop tab rejects "restaurant".
		assertFalse(food.itemBelong2InterTab("Utland", "duty free"));
	}
}
