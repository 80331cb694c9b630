/*
 * Checks how DutyFreeFavoriteMerger.merge sets isFavorite on a page of products against a list of
 * favourites.
 */
package no.ixsalio.osl.backend.dutyfree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;

public class DutyFreeFavoriteMergerTest {

	/**
	 * Also used by DutyFreeFavoriteCacheTest through a static import.
	 */
	static DutyFreeProduct product(String store, String code, String name) {
		DutyFreeProduct product = new DutyFreeProduct();
		product.setStore(store);
		product.setCode(code);
		product.setName(name);
		return product;
	}

	@Test
	public void marksTheProductsKeptInTheSameStoreAndUnmarksTheRest() {
		DutyFreeProduct kept = product("5110", "10001", "Original 70 cl");
		DutyFreeProduct notKept = product("5110", "10002", "Linie");
		DutyFreeProduct otherStore = product("5111", "10001", "Original 70 cl");
		otherStore.setIsFavorite(true);
		List<DutyFreeProduct> page = Arrays.asList(kept, notKept, otherStore);

		// Matching uses store and code only: the different name still marks kept, and 10002 in
		// store 5111 does not mark notKept in 5110.
		List<DutyFreeProduct> merged = DutyFreeFavoriteMerger.merge(page,
				Arrays.asList(product("5110", "10001", "Original (old name)"), product("5111", "10002", "Linie")));

		// The page is changed in place and returned as the same list.
		assertSame(page, merged);
		assertTrue(kept.isFavorite());
		assertFalse(notKept.isFavorite());
		// Starts as a favourite and is cleared, because no favourite has store 5111 with code
		// 10001.
		assertFalse(otherStore.isFavorite());
	}
}
