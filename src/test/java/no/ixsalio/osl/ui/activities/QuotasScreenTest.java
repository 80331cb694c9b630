/*
 * Opens the customs quotas screen from the shopping list's action-bar button and checks its title,
 * intro text and quota text. Its duty-free button starts DutyFreeStoreSelectorScreen. When the
 * quotas are opened from that selector's own action-bar button, the duty-free button is hidden.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;

@RunWith(RobolectricTestRunner.class)
public class QuotasScreenTest {

	@Test
	public void theShoppingListOpensTheQuotasWhoseButtonOpensDutyFreeButNotWhenOpenedFromThere() {
		Screens.server();
		ShoppingListScreen shopping = Robolectric.buildActivity(ShoppingListScreen.class).setup().get();
		shopping.findViewById(R.id.action_bar_text_button).performClick();
		QuotasScreen quotas = (QuotasScreen) Screens.next(shopping);
		assertEquals("Customs quotas", ((TextView) quotas.findViewById(R.id.action_bar_title)).getText().toString());
		assertEquals("Duty-free quotas: what each traveller may bring into Norway without paying duty.",
				((TextView) quotas.findViewById(R.id.quota_additional_title)).getText().toString());
		// `textOf` gathers all nested text, so the quota can be found without knowing which view
		// holds it.
		assertTrue(textOf(quotas.findViewById(android.R.id.content)).contains("200 cigarettes"));

		View dutyFree = quotas.findViewById(R.id.quota_duty_free_button);
		assertEquals(View.VISIBLE, dutyFree.getVisibility());
		dutyFree.performClick();
		assertEquals(DutyFreeStoreSelectorScreen.class.getName(), shadowOf(quotas).getNextStartedActivity().getComponent().getClassName());

		// A separate selector is built directly, because the quotas screen's click only records
		// the started intent.
		DutyFreeStoreSelectorScreen selector = Robolectric.buildActivity(DutyFreeStoreSelectorScreen.class).setup().get();
		selector.findViewById(R.id.action_bar_text_button).performClick();
		QuotasScreen fromDutyFree = (QuotasScreen) Screens.next(selector);
		assertEquals(View.GONE, fromDutyFree.findViewById(R.id.quota_duty_free_button).getVisibility());
		// Waits for outstanding background work; the result is not asserted here.
		Screens.settle(10000);
	}

	private static String textOf(View view) {
		// Recurses through view groups, adding a newline after each child. A TextView yields its
		// text; any other leaf view yields "".
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		StringBuilder text = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) text.append(textOf(group.getChildAt(i))).append('\n');
		}
		return text.toString();
	}
}
