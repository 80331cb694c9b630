/*
 * Turns ArcGIS layer data into map POI objects for one language: coded-value field domains become
 * category and area lists, and point graphics become MapPoi instances. Every field and attribute
 * name is a base name plus the code from getLangCode, so the same code reads either language's
 * columns. The generic convert walks one field's coded values and hands each key/value pair to a
 * small per-type converter, while getId and getString normalize raw attribute values.
 */
package no.ixsalio.osl.map.logic.poi;

import com.esri.core.geometry.Point;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.Domain;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.ixsalio.osl.map.domain.MapDirection;
import no.ixsalio.osl.map.domain.MapPoi;
import no.ixsalio.osl.map.domain.MapPoiArea;
import no.ixsalio.osl.map.domain.MapPoiCategory;
import no.ixsalio.osl.map.logic.MapLocalizationUtils;

class MapPoiConverter {

	private static final String TAG = MapPoiConverter.class.getSimpleName();

	private static final String LANG_NORWEGIAN = "NORSK";
	private static final String LANG_ENGLISH = "ENGELSK";


	/**
	 * Builds one domain object from a coded value's key, the numeric code, and its value, the
	 * display text.
	 */
	private interface ConverterCodedValue<T> {
		T convert(String key, String value);
	}


	/**
	 * Any language other than NO falls back to the English columns; the result is appended to
	 * names, e.g. "NAVN_" + "NORSK" gives "NAVN_NORSK".
	 */
	public static String getLangCode() {
		String langCode;

		switch (MapLocalizationUtils.getLanguage()) {
			case NO:
				langCode = LANG_NORWEGIAN;
				break;
			default:
				langCode = LANG_ENGLISH;
				break;
		}

		return langCode;
	}

	public static List<MapPoiCategory> convertCategories(Field[] fields, final MapDirection direction, String langCode) {
		return convert(new ConverterCodedValue<MapPoiCategory>() {
			@Override
			public MapPoiCategory convert(String key, String value) {
				MapPoiCategory c = new MapPoiCategory();
				c.setDirection(direction);
				c.setId(getId(key));
				c.setName(value);

				return c;
			}
		}, fields, "SUB_KATEGORI_" + langCode);
	}

	public static List<MapPoiArea> convertAreas(Field[] fields, String langCode) {
		return convert(new ConverterCodedValue<MapPoiArea>() {
			@Override
			public MapPoiArea convert(String key, String value) {
				MapPoiArea a = new MapPoiArea();
				a.setId(getId(key));
				a.setName(value);
				return a;
			}
		}, fields, "OMRADE_" + langCode);
	}

	/**
	 * Returns null when graphics is null; otherwise one entry per graphic that converts, skipping
	 * graphics that yield null or throw, so one bad feature does not drop the whole set.
	 */
	public static List<MapPoi> convert(Graphic[] graphics, MapDirection direction, String langCode) {
		List<MapPoi> poiList = null;

		if (graphics != null) {
			poiList = new ArrayList<MapPoi>(graphics.length);
			for (Graphic g : graphics) {
				try {
					MapPoi p = convertPoi(g, direction, langCode);
					if (p != null) {
						poiList.add(p);
					}
				} catch(Exception e) {
					//Nothing to do...
				}
			}
		}
		return poiList;
	}

	/**
	 * Only point geometries with attributes produce a POI; anything else returns null and the
	 * caller skips it. Missing ids become -1 and missing text becomes null.
	 */
	private static MapPoi convertPoi(Graphic graphic, MapDirection direction, String langCode) {
		MapPoi p = null;

		Map<String, Object> attrs = graphic.getAttributes();
		if (attrs != null && graphic.getGeometry() instanceof Point) {
			p = new MapPoi();
			p.setDirection(direction);
			p.setPoiId(getId(attrs.get("POIID")));
			p.setCategoryId(getId(attrs.get("SUB_KATEGORI_" + langCode)));
			p.setAreaId(getId(attrs.get("OMRADE_" + langCode)));
			p.setInfoId(getId(attrs.get("INFOID_" + langCode)));
			p.setName(getString(attrs.get("NAVN_" + langCode)));
			p.setAlias(getString(attrs.get("ALIAS_LISTE_" + langCode)));

			Point point = (Point) graphic.getGeometry();
			p.setX(point.getX());
			p.setY(point.getY());
		}

		return p;
	}

	/**
	 * Uses only the first field whose name matches exactly. The result is null when fields is
	 * null, no field matches, the domain is not coded-value, or conversion throws.
	 */
	private static <T> List<T> convert(ConverterCodedValue<T> converter, Field[] fields, String fieldName) {
		List<T> list = null;

		if (fields != null) {
			for (Field f : fields) {
				if (fieldName.equals(f.getName())) {
					try {
						list = convert(converter, f.getDomain());
					} catch (Exception e) {
						//Cannot parse, but we can continue
					}
					break;
				}
			}
		}

		return list;
	}

	private static <T> List<T> convert(ConverterCodedValue<T> converter, Domain domain) {
		List<T> list = null;

		if (domain instanceof CodedValueDomain) {
			Map<String, String> values = ((CodedValueDomain) domain).getCodedValues();
			list = new ArrayList<T>(values.size());
			for (Map.Entry<String, String> e: values.entrySet()) {
				list.add(converter.convert(e.getKey(), e.getValue()));
			}
		}

		return list;
	}

	/**
	 * Parses the value's text form as an int: "12" gives 12, while null or "abc" give -1.
	 */
	private static int getId(Object value) {
		int id = -1;
		if (value != null) {
			try {
				id = Integer.valueOf(value.toString());
			} catch (NumberFormatException nfe) {
				//Cannot parse, so we return -1.
			}
		}
		return id;
	}

	private static String getString(Object value) {
		return value == null ? null : value.toString();
	}
}
