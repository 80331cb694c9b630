/*
 * Parses JSON with plain Gson and passes the responses to Converters.convert. Brand facets become
 * sub-categories with counts. Products become DutyFreeProduct objects with the given store code
 * added. A null response throws.
 */
package no.ixsalio.osl.backend.dutyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.List;

import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeSubCategory;
import no.ixsalio.osl.backend.dutyfree.model.responses.BaseResponse;
import no.ixsalio.osl.backend.dutyfree.model.responses.ProductResponse;
import no.ixsalio.osl.backend.dutyfree.model.responses.SubCategoriesResponse;

public class ConvertersTest {

	private final Gson gson = new Gson();

	@Test
	public void facetsBecomeBrandsWithCountsAndMissingFacetsNone() {
		// The test expects the brands in the JSON's order, Polar before Fjellbris.
		List<DutyFreeSubCategory> brands = Converters.convert(gson.fromJson(
				"{\"facets\":{\"subcategory\":{\"Polar\":28,\"Fjellbris\":2}}}", SubCategoriesResponse.class));
		assertEquals(2, brands.size());
		assertEquals("Polar", brands.get(0).getBrandName());
		assertEquals(28, brands.get(0).getCount());
		assertEquals("Fjellbris", brands.get(1).getBrandName());
		assertEquals(2, brands.get(1).getCount());

		// Both a missing facets object and one without subcategory give an empty list, not null.
		assertTrue(Converters.convert(gson.fromJson("{}", SubCategoriesResponse.class)).isEmpty());
		assertTrue(Converters.convert(gson.fromJson("{\"facets\":{}}", SubCategoriesResponse.class)).isEmpty());
	}

	@Test
	public void productsKeepTheirOrderTakeTheStoreAndTheSmallAndLargeImages() {
		// The anonymous TypeToken subclass keeps the generic type, so Gson fills results with
		// ProductResponse objects.
		BaseResponse<ProductResponse> page = gson.fromJson("{\"results\":["
				+ "{\"code\":\"10002\",\"name\":\"Linie\",\"price\":{\"value\":529,\"basicPrice\":589},"
				+ "\"images\":{\"xsmall\":\"/s.png\",\"xlarge\":\"/l.png\"}},"
				+ "{\"code\":\"10001\",\"name\":\"Original\"}]}",
				new TypeToken<BaseResponse<ProductResponse>>() {
				}.getType());
		// The store code is not in the JSON, and convert sets the given code on every product.
		List<DutyFreeProduct> products = Converters.convert(page, "5111");

		DutyFreeProduct sale = products.get(0);
		assertEquals("10002", sale.getCode());
		assertEquals("Linie", sale.getName());
		assertEquals("5111", sale.getStore());
		assertEquals(Integer.valueOf(529), sale.getPrice());
		assertEquals(Integer.valueOf(589), sale.getBasicPrice());
		// getImage comes from xsmall and getImageBig from xlarge.
		assertEquals("/s.png", sale.getImage());
		assertEquals("/l.png", sale.getImageBig());

		DutyFreeProduct bare = products.get(1);
		assertEquals("10001", bare.getCode());
		assertEquals("5111", bare.getStore());
		// A product without price or images gets null fields, not zeros.
		assertNull(bare.getPrice());
		assertNull(bare.getBasicPrice());
		assertNull(bare.getImage());
		assertNull(bare.getImageBig());
	}

	@Test
	public void aMissingBodyThrowsSoThatTheCallerReportsAnError() {
		// The casts choose which overload receives the null.
		assertThrows(NullPointerException.class, () -> Converters.convert((ProductResponse) null, "5110"));
		assertThrows(NullPointerException.class, () -> Converters.convert((SubCategoriesResponse) null));
	}
}
