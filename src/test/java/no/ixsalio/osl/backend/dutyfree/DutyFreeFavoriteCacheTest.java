/*
 * Drives the favourites cache and service under Robolectric, so Preferences has an application to
 * store in. DutyFreeFavoriteCache.get returns a shared instance, so each test clears it first.
 * Service listeners are called through the main looper, which Screens.idleUntil runs.
 */
package no.ixsalio.osl.backend.dutyfree;

import static no.ixsalio.osl.backend.dutyfree.DutyFreeFavoriteMergerTest.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alexvasilkov.android.commons.prefs.Preferences;
import com.alexvasilkov.android.commons.utils.GsonHelper;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;

@RunWith(RobolectricTestRunner.class)
public class DutyFreeFavoriteCacheTest {

	@Test
	public void aFavoriteIsOneStoresProductWhateverItsNameOrPrice() {
		DutyFreeFavoriteCache cache = DutyFreeFavoriteCache.get();
		cache.clear();
		// A favourite is identified by store and code. Saving the renamed, repriced product keeps
		// one entry with the first name, and the same code in store 5111 adds a second entry.
		cache.save(product("5110", "10001", "Original 70 cl"));
		DutyFreeProduct renamed = product("5110", "10001", "Original 70 cl, new label");
		renamed.setPrice(409);
		cache.save(renamed);
		cache.save(product("5111", "10001", "Original 70 cl"));
		List<DutyFreeProduct> all = cache.getAll();
		assertEquals(2, all.size());
		assertEquals("Original 70 cl", all.get(0).getName());

		// remove also matches by store and code. The list getAll returned earlier shrinks too, so
		// it is the cache's own list.
		cache.remove(renamed);
		assertEquals(1, all.size());
		assertEquals("5111", all.get(0).getStore());
		// The list is also stored as JSON under key.duty.free.products, and reading it back gives
		// equal products.
		List<DutyFreeProduct> stored = GsonHelper.fromJson(Preferences.prefs().getString("key.duty.free.products", null),
				new TypeToken<List<DutyFreeProduct>>() {
				}.getType());
		assertEquals(all, stored);
	}

	@Test
	public void listenersGetAListOfTheirOwnThatLaterChangesLeave() {
		DutyFreeFavoriteCache.get().clear();
		DutyFreeFavoriteService service = DutyFreeFavoriteService.get();
		List<List<DutyFreeProduct>> received = new ArrayList<>();
		DutyFreeFavoriteService.Listener listener = received::add;
		service.register(listener);
		// Registering delivers the current, empty list once.
		assertTrue(Screens.idleUntil(() -> received.size() == 1, 5000));
		DutyFreeProduct product = product("5110", "10001", "Original 70 cl");
		service.add(product);
		assertTrue(Screens.idleUntil(() -> received.size() == 2, 5000));
		service.remove(product);
		assertTrue(Screens.idleUntil(() -> received.size() == 3, 5000));
		service.unregister(listener);
		// Each delivery is a separate list; if all three were one shared list, they would all be
		// equal and this comparison would fail.
		assertEquals(List.of(List.of(), List.of(product), List.of()), received);
	}
}
