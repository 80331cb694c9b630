/*
 * Clicks each of the four store buttons in turn and checks the started screen's store code, title,
 * subtitle, category count and first category. The parallel arrays are read together by index i.
 * It then checks that the action bar text button opens QuotasScreen with its duty-free button
 * hidden.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;

@RunWith(RobolectricTestRunner.class)
public class DutyFreeStoreSelectorScreenTest {

	@Test
	public void eachStoreOpensItsCategoriesAndQuotasOpensQuotasScreen() {
		Screens.server();
		Activity selector = Screens.start(new Intent(RuntimeEnvironment.getApplication(), DutyFreeStoreSelectorScreen.class));
		int[] buttons = {R.id.duty_free_selector_dep_duty, R.id.duty_free_selector_dep_travel_fashion,
				R.id.duty_free_selector_dep_travel, R.id.duty_free_selector_arrival};
		String[] stores = {"5110", "5113", "5112", "5111"};
		String[] titles = {"Duty Free", "Travel Fashion", "Travel Shop", "Duty Free"};
		String[] subtitles = {"Departure (international)", "Departure (international)", "Departure (domestic)",
				"Arrival (international)"};
		String[] firstCategories = {"Beer and cider", "Bags", "Books and magazines", "Beer and cider"};
		int[] categoryCounts = {7, 5, 4, 6};
		for (int i = 0; i < buttons.length; i++) {
			selector.findViewById(buttons[i]).performClick();
			// Peeking leaves the intent queued, so Screens.next can still start it.
			assertEquals(stores[i], shadowOf(selector).peekNextStartedActivity().getStringExtra("EXTRA_STORE"));
			Activity categories = Screens.next(selector);
			assertEquals(titles[i], DutyFreeMainCategoryScreenTest.text(categories, R.id.action_bar_title));
			assertEquals(subtitles[i], DutyFreeMainCategoryScreenTest.text(categories, R.id.action_bar_subtitle));
			ListView list = categories.findViewById(R.id.listView);
			// Copied to a local because the lambda cannot capture the changing loop index.
			int count = categoryCounts[i];
			// Checks the adapter for null first, since it may not be set yet when the wait begins.
			assertTrue(Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 10000));
			assertEquals(firstCategories[i], DutyFreeMainCategoryScreenTest.text(list.getChildAt(0), R.id.category_name));
		}

		selector.findViewById(R.id.action_bar_text_button).performClick();
		Activity quotas = Screens.next(selector);
		assertTrue(quotas instanceof QuotasScreen);
		// The quotas screen opened from here hides its duty-free button.
		assertEquals(View.GONE, quotas.findViewById(R.id.quota_duty_free_button).getVisibility());
	}
}
