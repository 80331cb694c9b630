/*
 * Checks that PromotionsParser maps each product element to a PromotionItem, using the parse
 * helper from ShopsParserTest. It checks that relative image paths get the server's base URL in
 * front and that isdutyfree "2" counts as true and "0" as false. It also checks that the
 * HTML-escaped description comes out as plain text and that missing fields become empty strings.
 */
package no.ixsalio.osl.backend.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.PromotionItem;

@RunWith(RobolectricTestRunner.class)
public class PromotionsParserTest {

	@Test
	public void productsTakeTheirFieldsTheServersImageAndPlainDescriptions() throws Exception {
		// The expected image URL is built from this base URL, so the parser's prefix must match
		// the server the tests use.
		String server = Screens.server().url();
		// A niceprice placed between the two products must not be applied to either; Gin, which
		// has none, must come out with an empty string.
		List<PromotionItem> products = ShopsParserTest.parse(new PromotionsParser(), "<products><product>"
				+ "<title>Tea</title><storename>Kiosk</storename><imageurl>/images/promotions/tea.png</imageurl>"
				+ "<price>-</price><niceprice>20,-</niceprice><isdutyfree>2</isdutyfree>"
				+ "<description>&lt;p&gt;Hot &lt;b&gt;tea&lt;/b&gt;&lt;/p&gt;</description></product>"
				+ "<niceprice>1,-</niceprice>"
				+ "<product><title>Gin</title><isdutyfree>0</isdutyfree></product></products>");
		assertEquals(2, products.size());
		PromotionItem tea = products.get(0);
		assertEquals("Tea", tea.getTitle());
		assertEquals("Kiosk", tea.getStoreName());
		assertEquals(server + "/images/promotions/tea.png", tea.getImageUrl());
		assertEquals("-", tea.getPrice());
		assertEquals("20,-", tea.getNiceprice());
		// Any isdutyfree value other than "0" seen here counts as true; "2" is accepted.
		assertTrue(tea.isIsdutyfree());
		// The escaped markup is decoded and its tags dropped, leaving "Hot tea"; trim allows for
		// whitespace left around the text.
		assertEquals("Hot tea", tea.getDescription().trim());

		PromotionItem gin = products.get(1);
		assertEquals("Gin", gin.getTitle());
		assertFalse(gin.isIsdutyfree());
		assertEquals("", gin.getNiceprice());
		assertEquals("", gin.getDescription());
	}
}
