/*
 * Checks that each duty-free categories task hands its download to the listener once. Both tasks
 * fetch the same URL; the main task calls the one-argument updateData and the sub task calls the
 * overload that also takes the category. Calls records each listener callback as a string in the
 * order it arrives. The test waits until both listeners have three entries, then settles to catch
 * any late duplicate before comparing the exact lists.
 */
package no.ixsalio.osl.backend.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.json_model.duty_free.DutySubCategory;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.backend.interfaces.SubCategoryUpdateInterface;

@RunWith(RobolectricTestRunner.class)
public class GetDutyCategoriesTest {

	/**
	 * Implements both updateData forms so the test can tell which one each task called.
	 */
	private static class Calls extends AbstractUpdateListener<JsonElement> implements SubCategoryUpdateInterface<JsonElement> {
		final List<String> calls = new ArrayList<>();

		Calls() {
			// Built on the Robolectric application as the context.
			super(RuntimeEnvironment.getApplication(), null);
		}

		@Override
		public void showProgress(boolean show) {
			calls.add("progress " + show);
		}

		@Override
		public void updateData(JsonElement categories) {
			calls.add("data");
		}

		@Override
		public void updateData(JsonElement categories, DutySubCategory category) {
			calls.add("data of its category");
		}
	}

	@Test
	public void theListenerGetsTheDownloadOnce() {
		// The query selects the store and the language of the categories to fetch.
		String url = Screens.server().url() + "/dutyfree/categories?store=5110&language=en";
		Calls main = new Calls();
		new GetDutyMainCategories<>(JsonElement.class, main).executeTask(url);
		Calls sub = new Calls();
		new GetDutySubCategories<>(JsonElement.class, sub, new DutySubCategory()).executeTask(url);
		// More than two calls means progress on, progress off and at least one data call have
		// arrived; the wait is capped at 10 seconds.
		assertTrue(Screens.idleUntil(() -> main.calls.size() > 2 && sub.calls.size() > 2, 10000));
		// The extra settling lets any second delivery arrive, so the exact-list comparison can
		// catch it.
		Screens.settle(5000);
		assertEquals(List.of("progress true", "progress false", "data"), main.calls);
		assertEquals(List.of("progress true", "progress false", "data of its category"), sub.calls);
	}
}
