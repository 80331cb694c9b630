/*
 * Unit tests for `MapPoiConverter`'s static conversion of ArcGIS layer fields and graphics into
 * categories, areas and POIs, reading each attribute from the field whose name ends in the
 * language code.
 */
package no.ixsalio.osl.map.logic.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.ixsalio.osl.map.domain.MapDirection;
import no.ixsalio.osl.map.domain.MapPoi;
import no.ixsalio.osl.map.domain.MapPoiArea;
import no.ixsalio.osl.map.domain.MapPoiCategory;

@RunWith(RobolectricTestRunner.class)
public class MapPoiConverterTest {

	private static CodedValueDomain domain(String... codesAndNames) {
		Map<String, String> values = new LinkedHashMap<>();
		for (int i = 0; i < codesAndNames.length; i += 2) values.put(codesAndNames[i], codesAndNames[i + 1]);
		return new CodedValueDomain(values);
	}

	@Test
	public void categoriesAndAreasAreTheCodedValuesOfTheAppsLanguage() {
		// map_language "en" reads the English fields
		assertEquals("ENGELSK", MapPoiConverter.getLangCode());
		// Cases covered: a field of the other language, two fields with the same name, an area
		// field, and a field whose domain is null.
		Field[] fields = {
				new Field("SUB_KATEGORI_NORSK", domain("32", "Restauranter")),
				new Field("SUB_KATEGORI_ENGELSK", domain("32", "Restaurants", "22", "Gate")),
				new Field("SUB_KATEGORI_ENGELSK", domain("99", "Second field")),
				new Field("OMRADE_ENGELSK", domain("1", "Domestic")),
				new Field("OMRADE_NORSK", null)};

		List<MapPoiCategory> categories = MapPoiConverter.convertCategories(fields, MapDirection.ARRIVAL, "ENGELSK");
		// Only the first `SUB_KATEGORI_ENGELSK` field is used. Its two coded values give two
		// categories in insertion order, with the string codes becoming ids 32 and 22, while the
		// second field's "99" is ignored.
		assertEquals(2, categories.size());
		assertEquals(32, categories.get(0).getId());
		assertEquals("Restaurants", categories.get(0).getName());
		assertEquals(MapDirection.ARRIVAL, categories.get(1).getDirection());
		assertEquals("Gate", categories.get(1).getName());
		// Areas come from `OMRADE_ENGELSK` the same way, code "1" becoming id 1.
		List<MapPoiArea> areas = MapPoiConverter.convertAreas(fields, "ENGELSK");
		assertEquals(1, areas.get(0).getId());
		assertEquals("Domestic", areas.get(0).getName());

		// no coded values, or no such field
		assertNull(MapPoiConverter.convertAreas(fields, "NORSK"));
		assertNull(MapPoiConverter.convertCategories(new Field[0], MapDirection.ARRIVAL, "ENGELSK"));
		assertNull(MapPoiConverter.convertCategories(null, MapDirection.ARRIVAL, "ENGELSK"));
	}

	@Test
	public void featuresWithAPointBecomePoisOfTheLanguagesAttributes() {
		Map<String, Object> full = new HashMap<>();
		full.put("POIID", 300101);
		full.put("SUB_KATEGORI_ENGELSK", 32);
		full.put("OMRADE_ENGELSK", "1");
		full.put("INFOID_ENGELSK", 201);
		full.put("NAVN_ENGELSK", "Fjord Café");
		full.put("NAVN_NORSK", "Fjordkafeen");
		full.put("ALIAS_LISTE_ENGELSK", "coffee|pastry");
		Map<String, Object> bare = new HashMap<>();
		bare.put("POIID", "12a");
		bare.put("SUB_KATEGORI_ENGELSK", " 5");

		// Five cases: a point, an envelope, no geometry, no attributes, and a point with only a
		// bad id and category.
		Graphic[] graphics = {
				new Graphic(new Point(1860, 12850), null, full, 0),
				new Graphic(new Envelope(new Point(1, 1)), null, full, 0),
				new Graphic(null, null, full, 0),
				new Graphic(new Point(1, 2), null, null, 0),
				new Graphic(new Point(2110, 13100), null, bare, 0)};
		List<MapPoi> pois = MapPoiConverter.convert(graphics, MapDirection.DEPARTURE, "ENGELSK");

		// Only the two graphics with a `Point` and attributes become POIs.
		assertEquals(2, pois.size());
		MapPoi cafe = pois.get(0);
		assertEquals(MapDirection.DEPARTURE, cafe.getDirection());
		assertEquals(300101, cafe.getPoiId());
		// The Integer category and the string area "1" both become int ids. The name comes from
		// `NAVN_ENGELSK`, not `NAVN_NORSK`.
		assertEquals(32, cafe.getCategoryId());
		assertEquals(1, cafe.getAreaId());
		assertEquals(201, cafe.getInfoId());
		assertEquals("Fjord Café", cafe.getName());
		assertEquals("coffee|pastry", cafe.getAlias());
		assertEquals(1860, cafe.getX(), 0);
		assertEquals(12850, cafe.getY(), 0);

		MapPoi toilet = pois.get(1);
		// "12a" and " 5" do not give ids, and a missing info id does the same, so all three read
		// `NO_ID`. A missing name stays null.
		assertEquals(MapPoi.NO_ID, toilet.getPoiId());
		assertEquals(MapPoi.NO_ID, toilet.getCategoryId());
		assertEquals(MapPoi.NO_ID, toilet.getInfoId());
		assertNull(toilet.getName());
		// A null graphics array gives null, not an empty list.
		assertNull(MapPoiConverter.convert(null, MapDirection.DEPARTURE, "ENGELSK"));
	}
}
