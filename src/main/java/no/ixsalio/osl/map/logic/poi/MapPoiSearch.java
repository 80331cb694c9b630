/*
 * Searches the POI data the manager currently holds for the active language: by info id, or by
 * text against gate and POI names and aliases, or category names. Text searches return null for
 * null or empty text and otherwise a list, possibly empty, built by appending matches in a fixed
 * order.
 */
package no.ixsalio.osl.map.logic.poi;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.map.domain.MapDirection;
import no.ixsalio.osl.map.domain.MapPoi;
import no.ixsalio.osl.map.domain.MapPoiCategory;
import no.ixsalio.osl.map.utils.StringFilter;

public class MapPoiSearch {

	/**
	 * Checks directions in enum declaration order and returns the first POI whose info id matches,
	 * or null when none does or nothing is loaded.
	 */
	public static MapPoi searchPoi(int itemId) {
		List<MapPoi> pois;
		for (MapDirection direction : MapDirection.values()) {
			pois = MapPoiManager.get().getPoiList(direction);
			if (pois != null) {
				for (MapPoi poi : pois) {
					if (poi.getInfoId() == itemId) {
						return poi;
					}
				}
			}
		}
		return null;
	}

	public static List<MapPoi> searchGate(String text) {
		List<MapPoi> poiList = null;
		if (text != null && text.length() != 0) {
			// Gates use WORD mode, while the other text searches use WORD_START.
			StringFilter filter = new StringFilter(text, StringFilter.Mode.WORD);
			poiList = new ArrayList<MapPoi>();
			findPoiInList(MapPoiManager.get().getGates(), filter, poiList);
		}
		return poiList;
	}

	public static List<MapPoi> searchPois(String text) {
		List<MapPoi> poiList = null;
		if (text != null && text.length() != 0) {
			StringFilter filter = new StringFilter(text, StringFilter.Mode.WORD_START);

			poiList = new ArrayList<MapPoi>();
			// Gates are searched separately because the manager removes gate categories from both
			// category lists.
			findPoiInList(MapPoiManager.get().getGates(), filter, poiList);
			findPoiInCategoryList(MapPoiManager.get().getCategories(MapDirection.ARRIVAL), filter, poiList);
			findPoiInCategoryList(MapPoiManager.get().getCategories(MapDirection.DEPARTURE), filter, poiList);
		}
		return poiList;
	}

	public static List<MapPoiCategory> searchCategories(String text) {
		List<MapPoiCategory> categoryList = null;
		if (text != null && text.length() != 0) {
			StringFilter filter = new StringFilter(text, StringFilter.Mode.WORD_START);

			categoryList = new ArrayList<MapPoiCategory>();
			findCategoryInList(MapPoiManager.get().getCategories(MapDirection.ARRIVAL), filter, categoryList);
			findCategoryInList(MapPoiManager.get().getCategories(MapDirection.DEPARTURE), filter, categoryList);
		}
		return categoryList;
	}

	private static void findCategoryInList(List<MapPoiCategory> categoryList, StringFilter filter, List<MapPoiCategory> result) {
		if (categoryList != null) {
			for (MapPoiCategory c : categoryList) {
				if (filter.match(c.getName())) {
					result.add(c);
				}
			}
		}
	}

	private static void findPoiInCategoryList(List<MapPoiCategory> categoryList, StringFilter filter, List<MapPoi> result) {
		if (categoryList != null) {
			for (MapPoiCategory c : categoryList) {
				findPoiInList(c.getPoiList(), filter, result);
			}
		}
	}

	private static void findPoiInList(List<MapPoi> poiList, StringFilter filter, List<MapPoi> result) {
		if (poiList != null) {
			for (MapPoi p : poiList) {
				// A POI is added once even when both alias and display name match, since the
				// second test is skipped when the first passes.
				if (filter.match(p.getAlias()) || filter.match(p.getDisplayName())) {
					result.add(p);
				}
			}
		}
	}

}
