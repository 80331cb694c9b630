/*
 * Exercises the duty-free browsing flow and holds helpers that the other duty-free tests import:
 * clearing favourites, building products, reading texts from rows and reading star state. One test
 * walks from the store selector through categories, brands and paged products to details. Another
 * reads the Flurry log for each store screen opened. The last checks that details are refreshed
 * from the server and that an unknown product or category falls back with a toast.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.dutyfree.DutyFreeFavoriteService;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeCategory;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeStores;
import no.ixsalio.osl.ui.widgets.ActiveImageButton;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DutyFreeMainCategoryScreenTest {

	/** Favourites stay in memory from one test to the next: starts with none. */
	static void clearFavorites() {
		// The counter lives in an array so that the lambda can change it.
		int[] changes = {0};
		DutyFreeFavoriteService.Listener listener = products -> changes[0]++;
		DutyFreeFavoriteService.get().register(listener);
		// Registering brings one call before anything changes. Waiting for that call first means
		// the second call surely comes from clear().
		assertTrue(Screens.idleUntil(() -> changes[0] == 1, 5000));
		DutyFreeFavoriteService.get().clear();
		assertTrue(Screens.idleUntil(() -> changes[0] == 2, 5000));
		// Unregisters so this listener is not called by changes in later tests.
		DutyFreeFavoriteService.get().unregister(listener);
	}

	static DutyFreeProduct product(String store, String code, String name, int price) {
		DutyFreeProduct product = new DutyFreeProduct();
		product.setStore(store);
		product.setCode(code);
		product.setName(name);
		product.setPrice(price);
		// Both image paths are built from the code, so code 14002 gives /products/14002/xsmall.png
		// and /products/14002/xlarge.png.
		product.setImage("/products/" + code + "/xsmall.png");
		product.setImageBig("/products/" + code + "/xlarge.png");
		return product;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		// Searches the window's decor view, so views anywhere in the window are found.
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The texts of the view with the id in each row on screen. */
	static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		// Reads only the rows laid out on screen, not every adapter item.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(text(list.getChildAt(i), id));
		}
		return texts;
	}

	static View rowNamed(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Skips rows without a name view instead of failing on the TextView cast.
			if (list.getChildAt(i).findViewById(R.id.duty_free_item_name) != null
					&& text(list.getChildAt(i), R.id.duty_free_item_name).equals(name)) return list.getChildAt(i);
		}
		// Fails the test when no visible row has that name.
		throw new AssertionError("no row " + name);
	}

	static boolean starred(View row) {
		// A row counts as starred when its star button reports active.
		return ((ActiveImageButton) row.findViewById(R.id.duty_free_item_star)).isActive();
	}

	@Test
	public void categoriesLeadToBrandsProductsPageByPageAndDetails() {
		Screens.server();
		clearFavorites();
		Activity selector = Robolectric.buildActivity(DutyFreeStoreSelectorScreen.class).setup().get();
		// This favourite is added straight to the service. It then shows in the selector's title
		// and, later, as a starred row in the product list.
		DutyFreeFavoriteService.get().add(product("5110", "14002", "Polar milk chocolate 300 g", 79));
		assertTrue(Screens.idleUntil(() -> text(selector, R.id.duty_free_favorites_title).equals("FAVORITES (1)"), 5000));

		selector.findViewById(R.id.duty_free_selector_dep_duty).performClick();
		Activity categories = Screens.next(selector);
		ListView list = categories.findViewById(R.id.listView);
		// Departure duty free shows seven categories, and index 1 is Confectionery.
		assertTrue(Screens.idleUntil(() -> list.getChildCount() == 7, 10000));
		assertEquals(List.of("Beer and cider", "Confectionery", "Perfume", "Skin care", "Spirits", "Tobacco", "Wine"),
				texts(list, R.id.category_name));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity brands = Screens.next(categories);
		ListView brandList = brands.findViewById(R.id.listView);
		assertTrue(Screens.idleUntil(() -> brandList.getChildCount() == 3, 10000));
		assertEquals(List.of("Fjellbris", "Polar", "Sukker"), texts(brandList, R.id.category_name));
		// Shows each brand's product count. Polar's 28 drives the paging below.
		assertEquals(List.of("2", "28", "2"), texts(brandList, R.id.category_count));

		brandList.performItemClick(brandList.getChildAt(1), 1, 1);
		Activity products = Screens.next(brands);
		ListView productList = products.findViewById(R.id.listView);
		// a page of 25 and the row that loads more; the next page comes when the list's end shows
		assertTrue(Screens.idleUntil(() -> productList.getAdapter().getCount() == 26, 10000));
		assertEquals("Polar chocolate advent calendar 250 g", text(productList.getChildAt(0), R.id.duty_free_item_name));
		// Showing item 24 loads the remaining 3 while the load-more row is still there: 25 + 3 + 1
		// = 29. Showing the end again finds no more, the load-more row goes, and 28 are left.
		productList.setSelection(24);
		assertTrue(Screens.idleUntil(() -> productList.getAdapter().getCount() == 29, 10000));
		productList.setSelection(27);
		assertTrue(Screens.idleUntil(() -> productList.getAdapter().getCount() == 28, 10000));
		// The favourite added at the start shows as starred in the list.
		assertTrue(starred(rowNamed(productList, "Polar milk chocolate 300 g")));
		View row = rowNamed(productList, "Polar milk chocolate 500 g");
		assertFalse(starred(row));

		row.performClick();
		Activity details = Screens.next(products);
		ImageView image = details.findViewById(R.id.duty_free_item_image);
		// Waits past the placeholder until a bitmap is shown.
		assertTrue(Screens.idleUntil(() -> isBitmap(image.getDrawable()), 10000));
		assertEquals("Duty Free, Departure", text(details, R.id.duty_free_item_store));
		assertEquals("Polar milk chocolate 500 g", text(details, R.id.duty_free_item_name));
		// The regular price and the sale price appear in separate views, both written as "n,-".
		assertEquals("139,-", text(details, R.id.duty_free_item_price));
		assertEquals("119,-", text(details, R.id.duty_free_item_sale));
	}

	@Test
	public void openingAStoreLogsItsDirection() {
		Screens.server();
		Context context = RuntimeEnvironment.getApplication();
		// Flurry's log output is captured by ShadowLog under the FlurryAgent tag. Logging is
		// switched off in finally so later tests do not log.
		FlurryAgent.setLogEnabled(true);
		try {
			Screens.start(DutyFreeMainCategoryScreen.getIntent(context, DutyFreeStores.CODE_DF_DEP_OUT));
			Screens.start(DutyFreeMainCategoryScreen.getIntent(context, DutyFreeStores.CODE_DF_ARR_OUT));
		} finally {
			FlurryAgent.setLogEnabled(false);
		}
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			// Keeps only the screen-open events and drops other Flurry output.
			if (item.msg.startsWith("event DUTY_FREE_SCREEN_OPENED")) events.add(item.msg);
		}
		assertEquals(List.of("event DUTY_FREE_SCREEN_OPENED {DIRECTION=DEPARTURE}",
				"event DUTY_FREE_SCREEN_OPENED {DIRECTION=ARRIVAL}"), events);
		// Gives the started screens up to 10000 ms to settle before the test ends.
		Screens.settle(10000);
	}

	/** A picture loaded (and faded in), not the placeholder shape. */
	private static boolean isBitmap(Drawable drawable) {
		if (drawable instanceof TransitionDrawable) {
			TransitionDrawable transition = (TransitionDrawable) drawable;
			// A fade-in wraps the loaded picture as the last layer of a TransitionDrawable, so
			// that layer is the one checked.
			drawable = transition.getDrawable(transition.getNumberOfLayers() - 1);
		}
		return drawable instanceof BitmapDrawable;
	}

	@Test
	public void detailsComeFromTheServerAndErrorsShowTheEmptyViewAndAToast() {
		Screens.server();
		Context context = RuntimeEnvironment.getApplication();
		// a product kept from earlier at an old price shows the price of now
		Activity details = Screens.start(DutyFreeProductScreen.getIntent(context, "5110",
				product("5110", "10002", "Fjord Aquavit Linie 100 cl", 499)));
		// The stored 499 is replaced by the server's sale price of 529 and regular price of 589.
		assertTrue(Screens.idleUntil(() -> text(details, R.id.duty_free_item_sale).equals("529,-"), 10000));
		assertEquals("589,-", text(details, R.id.duty_free_item_price));

		// one the store no longer sells keeps what it had, with a toast
		int toasts = ShadowToast.shownToastCount();
		Activity gone = Screens.start(DutyFreeProductScreen.getIntent(context, "5110",
				product("5110", "99999", "Old gin 70 cl", 300)));
		assertTrue(Screens.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1, 10000));
		// The server has no such product, so the stale price 300 stays.
		assertEquals("300,-", text(gone, R.id.duty_free_item_price));

		// a category the store no longer has
		DutyFreeCategory category = new Gson().fromJson("{\"code\":\"gone\",\"name\":\"Gone\"}", DutyFreeCategory.class);
		Activity brands = Screens.start(DutyFreeSubCategoryScreen.getIntent(context, "5110", category));
		// The second new toast comes from the brands screen, which then shows android.R.id.empty.
		assertTrue(Screens.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2, 10000));
		assertEquals(View.VISIBLE, brands.findViewById(android.R.id.empty).getVisibility());
	}
}
