/*
 * Checks the duty-free search screen's delayed search, its paging and its clear button. The test
 * advances the main looper's clock by hand, so the half-second delay is measured exactly.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DutyFreeSearchScreenTest {

	private static void idle(long millis) {
		// Moves the main looper's clock forward by millis and runs only what falls due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void searchesHalfASecondAfterTypingStopsPageByPageAndClears() {
		Screens.server();
		Activity categories = Screens.start(DutyFreeMainCategoryScreen.getIntent(RuntimeEnvironment.getApplication(), "5110"));
		categories.findViewById(R.id.action_bar_image_button).performClick();
		Activity search = Screens.next(categories);
		EditText edit = search.findViewById(R.id.duty_search_edit);
		ListView list = search.findViewById(R.id.listView);

		edit.setText("dark");
		idle(300);
		// Typing again at 300 ms restarts the delay. Nothing has searched 499 ms after the last
		// change, and the search runs at 500.
		edit.setText("dark chocolate");
		idle(499);
		// No adapter is set before the first search runs.
		assertNull(list.getAdapter());
		idle(1);
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 4 && list.getChildCount() == 4, 10000));
		assertEquals(List.of("Fjellbris dark chocolate 100 g", "Polar dark chocolate 70 % 100 g",
						"Polar dark chocolate 85 % 100 g", "Polar dark chocolate with orange 200 g"),
				DutyFreeMainCategoryScreenTest.texts(list, R.id.duty_free_item_name));

		// 29 products: a page of 25, and the rest when the list's end shows
		edit.setText("chocolate");
		// 25 results plus the load-more row.
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 26, 10000));
		list.setSelection(24);
		// Showing item 24 loads the other 4 products: 25 + 4 + the load-more row = 30.
		assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 30, 10000));

		View clear = search.findViewById(R.id.duty_search_clear_button);
		clear.performClick();
		assertEquals("", edit.getText().toString());
		// Clearing empties the text and hides the button. After the 500 ms delay the adapter is
		// removed.
		assertEquals(View.GONE, clear.getVisibility());
		idle(500);
		assertNull(list.getAdapter());
	}
}
