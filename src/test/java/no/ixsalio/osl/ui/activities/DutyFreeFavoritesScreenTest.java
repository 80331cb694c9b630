/*
 * Follows duty-free favourites of store 5110 across the products list, product details, favourites
 * and search screens. It checks that each screen's "FAVORITES (n)" title keeps up with changes
 * made on another screen. Favourites are cleared first because they stay in memory between tests.
 * The flow stars one product in the list and one in details, then lists, shares and unstars them,
 * and finally cancels and confirms a clear-all on the favourites screen opened from search.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static no.ixsalio.osl.ui.activities.DutyFreeMainCategoryScreenTest.starred;
import static no.ixsalio.osl.ui.activities.DutyFreeMainCategoryScreenTest.text;
import static no.ixsalio.osl.ui.activities.DutyFreeMainCategoryScreenTest.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DutyFreeFavoritesScreenTest {

	/**
	 * Reads the title that shows "FAVORITES" alone with no favourites and "FAVORITES (n)"
	 * otherwise.
	 */
	private static String favorites(Activity screen) {
		return text(screen, R.id.duty_free_favorites_title);
	}

	private static Dialog confirm(Activity favoritesScreen) {
		// Keeps the dialog from before the click, so the wait ends only on a new, showing dialog
		// and not on one left over from an earlier confirm.
		Dialog before = ShadowDialog.getLatestDialog();
		favoritesScreen.findViewById(R.id.clearListBtn).performClick();
		assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 5000));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Remove all products from your favorites?", text(popup.getWindow().getDecorView(), R.id.messageTxt));
		return popup;
	}

	@Test
	public void starsKeepFavoritesWhichAreListedRemovedSharedAndCleared() {
		Screens.server();
		DutyFreeMainCategoryScreenTest.clearFavorites();
		Activity products = Screens.start(DutyFreeProductsListScreen.getIntent(RuntimeEnvironment.getApplication(),
				"5110", "spirits", "Fjord Aquavit"));
		ListView productList = products.findViewById(R.id.listView);
		// The rows arrive from the server after start, so the test waits for all three.
		assertTrue(Screens.idleUntil(() -> productList.getChildCount() == 3, 10000));

		productList.getChildAt(0).findViewById(R.id.duty_free_item_star).performClick();
		// Starring updates the row's star and this screen's title count.
		assertTrue(Screens.idleUntil(() -> starred(productList.getChildAt(0)) && favorites(products).equals("FAVORITES (1)"), 5000));

		productList.getChildAt(1).performClick();
		Activity details = Screens.next(products);
		details.findViewById(R.id.duty_free_item_star).performClick();
		assertTrue(starred(details.getWindow().getDecorView()));
		// A star set on the details screen also updates the products screen behind it, so both
		// titles reach 2.
		assertTrue(Screens.idleUntil(() -> favorites(details).equals("FAVORITES (2)")
				&& favorites(products).equals("FAVORITES (2)"), 5000));

		details.findViewById(R.id.duty_free_favorites_button_up).performClick();
		Activity favoritesScreen = Screens.next(details);
		ListView list = favoritesScreen.findViewById(R.id.listView);
		assertTrue(Screens.idleUntil(() -> list.getChildCount() == 2, 5000));
		// Lists both favourites, the one starred in the list and the one starred in details.
		assertEquals(List.of("Fjord Aquavit Christmas 50 cl", "Fjord Aquavit Linie 100 cl"), texts(list, R.id.duty_free_item_name));

		favoritesScreen.findViewById(R.id.action_bar_image_button).performClick();
		// The share button starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT. The
		// text gives each favourite's store section and price.
		Intent chooser = shadowOf(favoritesScreen).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("My duty-free favorites\n\nDeparture (international)\n\u2022 Fjord Aquavit Christmas 50 cl (319 NOK)"
				+ "\nDeparture (international)\n\u2022 Fjord Aquavit Linie 100 cl (529 NOK)", share.getStringExtra(Intent.EXTRA_TEXT));

		list.getChildAt(0).findViewById(R.id.duty_free_item_star).performClick();
		// Unstarring on the favourites screen removes the row there and lowers the count on the
		// products screen left behind.
		assertTrue(Screens.idleUntil(() -> list.getChildCount() == 1, 5000));
		assertEquals(List.of("Fjord Aquavit Linie 100 cl"), texts(list, R.id.duty_free_item_name));
		assertTrue(Screens.idleUntil(() -> favorites(products).equals("FAVORITES (1)"), 5000));

		// the search screen counts them too, and opens them
		Activity search = Screens.start(DutyFreeSearchScreen.getIntent(RuntimeEnvironment.getApplication(), "5110"));
		assertTrue(Screens.idleUntil(() -> favorites(search).equals("FAVORITES (1)"), 5000));
		search.findViewById(R.id.duty_free_favorites_button_up).performClick();
		Activity fromSearch = Screens.next(search);

		// Cancelling the dialog keeps the screen open with its one favourite.
		confirm(fromSearch).findViewById(R.id.negativeBtn).performClick();
		assertFalse(fromSearch.isFinishing());
		assertEquals(1, ((ListView) fromSearch.findViewById(R.id.listView)).getAdapter().getCount());

		// Confirming clears everything and finishes the screen, and every other open title falls
		// back to plain "FAVORITES".
		confirm(fromSearch).findViewById(R.id.positiveBtn).performClick();
		assertTrue(fromSearch.isFinishing());
		assertTrue(Screens.idleUntil(() -> favorites(products).equals("FAVORITES") && favorites(search).equals("FAVORITES"), 5000));
	}
}
