/*
 * Tests the promotions flow from the home screen. The promotions tile's badge first shows the
 * number of new promotions, 8. Opening the tile lists 8 cards with title, description, store,
 * price and an old price only where one exists. After the home screen resumes, the badge is hidden
 * because the stored promotions are no longer new.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.ui.widgets.HomeScreenDashboard.DashboardItem;

@RunWith(RobolectricTestRunner.class)
public class PromotionsScreenTest {

	private static String text(View card, int id) {
		// Trimmed so padding in the card's text does not affect comparisons.
		return ((TextView) card.findViewById(id)).getText().toString().trim();
	}

	private static View card(RecyclerView list, int position) {
		// RecyclerView binds only rows near the visible area, so it scrolls first and waits for
		// the holder to exist.
		list.scrollToPosition(position);
		assertTrue(Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void promotionsShowTheirCardsAndClearTheHomeBadge() {
		Screens.server();
		ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
		// Uses ShoppingListScreenTest's helper to find the dashboard tile for PROMOTIONS.
		View tile = ShoppingListScreenTest.tile(home.get(), DashboardItem.PROMOTIONS);
		TextView badge = tile.findViewById(R.id.dashboard_badge);
		assertTrue(Screens.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 15000));
		assertEquals("8", badge.getText().toString());

		tile.performClick();
		PromotionsScreen screen = (PromotionsScreen) Screens.next(home.get());
		RecyclerView list = screen.findViewById(R.id.promotions_list);
		assertTrue(Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8, 15000));

		View first = card(list, 0);
		assertEquals("Summer scent 50 ml", text(first, R.id.promotion_item_title));
		assertEquals("Fresh eau de toilette with citrus and lavender.", text(first, R.id.promotion_item_description));
		assertEquals("Travel Retail", text(first, R.id.promotion_item_store));
		assertEquals("649,-", text(first, R.id.promotion_item_price_now_textview));
		assertEquals("899,-", text(first, R.id.promotion_item_price_before_textview));
		// The old-price layout shows for a card with a previous price and is GONE for one without,
		// as on the last card.
		assertEquals(View.VISIBLE, first.findViewById(R.id.promotion_item_price_before_layout).getVisibility());
		ImageView image = first.findViewById(R.id.promotion_item_image);
		assertTrue(Screens.idleUntil(() -> image.getDrawable() != null, 15000));

		View last = card(list, 7);
		assertEquals("Water 0,5 l", text(last, R.id.promotion_item_title));
		assertEquals("25,-", text(last, R.id.promotion_item_price_now_textview));
		assertEquals(View.GONE, last.findViewById(R.id.promotion_item_price_before_layout).getVisibility());

		// back on the home screen, the stored promotions are no longer new
		home.pause().resume();
		assertTrue(Screens.idleUntil(() -> badge.getVisibility() == View.GONE, 15000));
	}
}
