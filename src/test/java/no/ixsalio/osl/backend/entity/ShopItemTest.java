/*
 * Checks the natural order of ShopItem, which Collections.sort uses.
 */
package no.ixsalio.osl.backend.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShopItemTest {

	@Test
	public void shopsOrderByNameIgnoringCase() {
		List<ShopItem> shops = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (String name : new String[]{"Cherry", "apple", "Banana", "bakery"}) {
			ShopItem shop = new ShopItem();
			shop.setName(name);
			shops.add(shop);
		}
		Collections.sort(shops);
		for (ShopItem shop : shops) names.add(shop.getName());
		// Case is ignored, so apple, bakery and Banana sort alphabetically, where plain String
		// order would put every capital first.
		assertEquals(Arrays.asList("apple", "bakery", "Banana", "Cherry"), names);
	}
}
