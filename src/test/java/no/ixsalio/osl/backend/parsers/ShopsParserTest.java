/*
 * Checks that ShopsParser turns each shop element into a ShopItem. Its parse helper has package
 * access and is reused by PromotionsParserTest. The helper runs any AbstractParser over an XML
 * string and returns its list of results. The test covers trimmed and entity-decoded fields,
 * nested product images and opening hours kept in document order, and a second shop that must
 * start empty instead of inheriting the first shop's values.
 */
package no.ixsalio.osl.backend.parsers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import no.ixsalio.osl.backend.entity.ShopItem;

@RunWith(RobolectricTestRunner.class)
public class ShopsParserTest {

	/**
	 * Uses the parser as the SAX default handler, so the list is complete once parse returns.
	 */
	static <T> List<T> parse(AbstractParser<T> parser, String xml) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), parser);
		return parser.getMessages();
	}

	@Test
	public void eachShopGetsItsOwnTrimmedFieldsPicturesAndOpeningHours() throws Exception {
		// The id " 7 " is trimmed to "7" and "&amp;" decodes to "&". The whitespace between the
		// two shops must not leak into any field.
		List<ShopItem> shops = parse(new ShopsParser(), "<shops><shop>"
				+ "<id> 7 </id><location>Utland</location><category>kiosk</category><name>Salt &amp; Sweet</name>"
				+ "<phone>+47 1</phone><description>Snacks</description><small>/m.png</small><logo>/l.png</logo>"
				+ "<products><product><productimage>/p1.png</productimage></product>"
				+ "<product><productimage>/p2.png</productimage></product></products>"
				+ "<openinghours><openinghour><day>Mon</day><time>06-22</time></openinghour>"
				+ "<openinghour><day>Tue</day><time>07-21</time></openinghour></openinghours>"
				+ "</shop>\n<shop><name>Bare</name></shop></shops>");
		assertEquals(2, shops.size());
		ShopItem first = shops.get(0);
		assertEquals(Arrays.asList("7", "Utland", "kiosk", "Salt & Sweet", "+47 1", "Snacks", "/m.png", "/l.png"),
				Arrays.asList(first.getId(), first.getLocation(), first.getCategory(), first.getName(),
						first.getPhoneNumber(), first.getDescription(), first.getMapUrl(), first.getLogoUrl()));
		// Both productimage values are collected in order from the nested products list.
		assertEquals(Arrays.asList("/p1.png", "/p2.png"), first.getProductImages());
		// Days and times from each openinghour become two parallel lists, index 0 holding Mon with
		// 06-22.
		assertEquals(Arrays.asList("Mon", "Tue"), first.getWorkDays());
		assertEquals(Arrays.asList("06-22", "07-21"), first.getWorkTime());

		// The second shop has only a name, so its other text fields must be "" and its lists
		// empty, not null and not carried over from the first shop.
		ShopItem second = shops.get(1);
		assertEquals("Bare", second.getName());
		assertEquals("", second.getId());
		assertEquals(Collections.emptyList(), second.getProductImages());
		assertEquals(Collections.emptyList(), second.getWorkDays());
	}
}
