/*
 * Tests the shop details screen reached from the map. Each test opens the map, searches for a
 * place, taps its result and then the popup's info button, and takes the started details activity.
 * Checks wait until the main layout is visible. They cover the texts, info rows, images and call
 * button; how the call button depends on both a phone number and the telephony feature; and that
 * the screen finishes when the service has no entry for the shop.
 */
package no.ixsalio.osl.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.map.ui.activity.MapActivity;
import no.ixsalio.osl.map.ui.activity.MapShopDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class MapShopDetailsActivityTest {

	/** Finds the place with the map's search and opens its details from the popup's info button. */
	private static MapShopDetailsActivity openDetails(String place) {
		MapActivity map = MapActivityTest.open(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
		MapActivityTest.search(map, place);
		MapActivityTest.tapRow(map, R.id.map_search_results_list, place);
		// The popup's icon is the info button; its click starts the details activity that
		// `Screens.next` returns.
		map.findViewById(R.id.map_popup_icon).performClick();
		return (MapShopDetailsActivity) Screens.next(map);
	}

	private static List<String> infoRows(MapShopDetailsActivity shop) {
		ViewGroup items = shop.findViewById(R.id.map_shop_info_items);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < items.getChildCount(); i++) {
			View row = items.getChildAt(i);
			// Label and value are joined with a space, giving rows such as "Phone: +47 64 81 20
			// 01".
			rows.add(((TextView) row.findViewById(R.id.map_shop_info_item_label)).getText() + " "
					+ ((TextView) row.findViewById(R.id.map_shop_info_item_value)).getText());
		}
		return rows;
	}

	@Test
	public void showsTheShopsNameDescriptionHoursPhoneAndImagesAndCallsIt() {
		// Telephony is switched on in the shadow package manager because the call button also
		// depends on that feature.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		MapShopDetailsActivity shop = openDetails("Fjord Café");
		View layout = shop.findViewById(R.id.map_shop_main_layout);
		// The main layout turning visible marks the details as loaded, bounded to 20000 ms.
		assertTrue(Screens.idleUntil(() -> layout.getVisibility() == View.VISIBLE, 20000));

		assertEquals("Fjord Café", ((TextView) shop.findViewById(R.id.map_action_bar_title)).getText().toString());
		assertEquals("Fjord Café", ((TextView) shop.findViewById(R.id.map_shop_name)).getText().toString());
		assertEquals("Fresh coffee, pastries and open sandwiches by the domestic gates.",
				((TextView) shop.findViewById(R.id.map_shop_description)).getText().toString().trim());
		assertEquals(Arrays.asList("Monday–Friday: 05:00–21:00", "Saturday–Sunday: 06:00–20:00", "Phone: +47 64 81 20 01"),
				infoRows(shop));

		ViewGroup images = shop.findViewById(R.id.map_shop_image_items);
		// Both image items exist at once. The wait below is for each to get a drawable with its
		// progress view INVISIBLE, not GONE.
		assertEquals(2, images.getChildCount());
		assertTrue(Screens.idleUntil(() -> {
			for (int i = 0; i < images.getChildCount(); i++) {
				View item = images.getChildAt(i);
				if (((ImageView) item.findViewById(R.id.map_shop_image)).getDrawable() == null
						|| item.findViewById(R.id.map_shop_image_progress).getVisibility() != View.INVISIBLE) return false;
			}
			return true;
		}, 20000));

		shop.findViewById(R.id.map_shop_phone_button).performClick();
		// `getNextStartedActivity` takes the dial intent off the queue. Its tel: URI keeps the
		// number's spaces.
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+47 64 81 20 01", dial.getData().toString());
	}

	@Test
	public void theCallButtonIsHiddenWithoutAPhoneNumberOrWithoutTelephony() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		MapShopDetailsActivity shop = openDetails("Pizza Cellar");
		View layout = shop.findViewById(R.id.map_shop_main_layout);
		assertTrue(Screens.idleUntil(() -> layout.getVisibility() == View.VISIBLE, 20000));
		// This place has no phone number, so with telephony on, both the button and its divider
		// are GONE.
		assertEquals(View.GONE, shop.findViewById(R.id.map_shop_phone_button).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.map_shop_phone_divider).getVisibility());

		// With telephony off, the button is hidden even for Fjord Café, which has a number.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		shop = openDetails("Fjord Café");
		View fjord = shop.findViewById(R.id.map_shop_main_layout);
		assertTrue(Screens.idleUntil(() -> fjord.getVisibility() == View.VISIBLE, 20000));
		assertEquals(View.GONE, shop.findViewById(R.id.map_shop_phone_button).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.map_shop_phone_divider).getVisibility());
	}

	@Test
	public void aShopThatTheServiceDoesNotListClosesTheScreen() {
		MapShopDetailsActivity shop = openDetails("Mountain Outfitters");
		// The info button still opens this screen, but when the service has no entry it finishes
		// itself and the main layout stays GONE.
		assertTrue(Screens.idleUntil(shop::isFinishing, 20000));
		assertEquals(View.GONE, shop.findViewById(R.id.map_shop_main_layout).getVisibility());
	}
}
