/*
 * Loads POIs, categories and areas from two feature layers, one for arrival and one for departure,
 * keeping one cached instance per language code. loadPoiList starts both requests; each layer,
 * once initialized, yields categories and areas from its field domains, then a query for all its
 * features, and the result lands in onPoiListLoaded. Only the completion that finds neither side
 * still loading links POIs to categories, drops empty categories, moves gate categories out and
 * builds the id maps, then sends POI_LOADED on the event bus.
 */
package no.ixsalio.osl.map.logic.poi;

import android.util.Log;
import android.util.SparseArray;

import com.azcltd.fluffyevents.EventsBus;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.ixsalio.osl.map.domain.MapDirection;
import no.ixsalio.osl.map.domain.MapPoi;
import no.ixsalio.osl.map.domain.MapPoiArea;
import no.ixsalio.osl.map.domain.MapPoiCategory;
import no.ixsalio.osl.map.logic.MapConst;
import no.ixsalio.osl.map.logic.MapModuleEvents;
import no.ixsalio.osl.ws.ServerSetting;

public class MapPoiManager {

	/**
	 * Per-direction cache: category and POI lists, the areas used to resolve each POI's area, an
	 * id-to-POI lookup, and a flag set while this side's request is in flight.
	 */
	private static class PoiInfo {
		final SparseArray<MapPoi> poiMap = new SparseArray<MapPoi>();
		List<MapPoiCategory> categories;
		List<MapPoiArea> areas;
		List<MapPoi> poiList;
		boolean isLoading;


		/**
		 * Areas are not checked, so a side with POIs and categories but no area field still counts
		 * as loaded.
		 */
		boolean isEmpty() {
			return poiList == null || categories == null;
		}

		void clear() {
			poiList = null;
			categories = null;
			areas = null;
			poiMap.clear();
		}
	}

	/**
	 * Keyed by language code, so each language gets its own manager with lists parsed from that
	 * language's columns.
	 */
	private static Map<String, MapPoiManager> sInstanceMap = new HashMap<String, MapPoiManager>();

	private final String mLangCode;

	private PoiInfo mArrivalInfo = new PoiInfo();
	private PoiInfo mDepartureInfo = new PoiInfo();
	private List<MapPoi> mGates;


	private MapPoiManager(String langCode) {
		mLangCode = langCode;
	}

	/**
	 * Reads the current language on every call and returns that language's manager, creating it on
	 * first use.
	 */
	public static MapPoiManager get() {
		String langCode = MapPoiConverter.getLangCode();

		MapPoiManager manager = sInstanceMap.get(langCode);
		if (manager == null) {
			manager = new MapPoiManager(langCode);
			sInstanceMap.put(langCode, manager);
		}

		return manager;
	}

	/**
	 * Returns null for any direction other than ARRIVAL or DEPARTURE, and each public getter then
	 * returns null.
	 */
	private PoiInfo getPoiInfo(MapDirection direction) {
		PoiInfo info = null;

		switch (direction) {
			case ARRIVAL:
				info = mArrivalInfo;
				break;
			case DEPARTURE:
				info = mDepartureInfo;
				break;
		}

		return info;
	}

	public List<MapPoi> getPoiList(MapDirection direction) {
		PoiInfo info = getPoiInfo(direction);
		return info == null ? null : info.poiList;
	}

	public List<MapPoiCategory> getCategories(MapDirection direction) {
		PoiInfo info = getPoiInfo(direction);
		return info == null ? null : info.categories;
	}

	public List<MapPoi> getGates() {
		return mGates;
	}

	public MapPoi getPoiById(int poiId, MapDirection direction) {
		PoiInfo info = getPoiInfo(direction);
		return info == null ? null : info.poiMap.get(poiId);
	}

	/**
	 * Does nothing while either side is loading. If both sides hold data it only resends
	 * POI_LOADED; otherwise both are cleared and reloaded together, even if only one was empty. A
	 * side whose request failed stays empty, so the next call retries.
	 */
	public void loadPoiList() {
		if (!mArrivalInfo.isLoading && !mDepartureInfo.isLoading) { // Checking if we are already loading
			if (mArrivalInfo.isEmpty() || mDepartureInfo.isEmpty()) {
				EventsBus.sendSticky(MapModuleEvents.POI_LOADING); // loading POIs
				// Both flags are set before either request starts, so the first completion cannot
				// run the post-processing alone.
				mArrivalInfo.isLoading = mDepartureInfo.isLoading = true;

				mArrivalInfo.clear();
				mDepartureInfo.clear();

				mGates = null;
				requestPoiList("https://gis.example/oslgis/rest/services/Poi/POI_Arrival/MapServer/0", mArrivalInfo, MapDirection.ARRIVAL);
				requestPoiList("https://gis.example/oslgis/rest/services/Poi/POI_Departure/MapServer/0", mDepartureInfo, MapDirection.DEPARTURE);
			} else { // if all already loaded
				EventsBus.send(MapModuleEvents.POI_LOADED); // POIs loaded
			}
		}
	}

	/**
	 * Exceptions from post-processing are logged instead of being thrown into the layer or query
	 * callback.
	 */
	private void onPoiListLoaded(PoiInfo poiInfo, List<MapPoi> poiList) {
		try {
			onPoiListLoadedNotProtected(poiInfo, poiList);
		} catch (Exception e) {
			Log.e(MapPoiManager.class.getSimpleName(), "Error after parsing POI", e);
		}
	}

	private void onPoiListLoadedNotProtected(PoiInfo poiInfo, List<MapPoi> poiList) {
		// poiList is null after a failure, which leaves this side empty and skips its
		// post-processing below.
		poiInfo.poiList = poiList;
		poiInfo.isLoading = false;

		// True only for the second of the two completions, whichever direction finishes last.
		if (!mArrivalInfo.isLoading && !mDepartureInfo.isLoading) {
			// All loaded, it is time to create the categories
			if (!mArrivalInfo.isEmpty()) {
				// First filling up the categories with POI's...
				fillUpPois(mArrivalInfo);

				// Then clearing the categories without POI
				clearEmptyCategories(mArrivalInfo.categories);

				// And finally removing the categories 34 and 22
				for (Iterator<MapPoiCategory> iter = mArrivalInfo.categories.iterator(); iter.hasNext(); ) {
					MapPoiCategory cat = iter.next();
					if (cat.getId() == MapConst.CATEGORY_GATES_ID || cat.getId() == MapConst.CATEGORY_GATE_ID) {
						iter.remove();
					}
				}
			}

			if (!mDepartureInfo.isEmpty()) {
				fillUpPois(mDepartureInfo);
				clearEmptyCategories(mDepartureInfo.categories);

				// Gates are collected from departure only
				mGates = new ArrayList<MapPoi>();
				// Removing gate categories here and copying their POIs into mGates means searches
				// reach gates only through getGates.
				for (Iterator<MapPoiCategory> iter = mDepartureInfo.categories.iterator(); iter.hasNext(); ) {
					MapPoiCategory cat = iter.next();
					// Category 34 or 22 ? Save the list to the Gates.
					if (cat.getId() == MapConst.CATEGORY_GATES_ID || cat.getId() == MapConst.CATEGORY_GATE_ID) {
						iter.remove();
						mGates.addAll(cat.getPoiList());
					}
				}
			}

			// Filling up the POI map
			fillPoiMap(mArrivalInfo.poiList, mArrivalInfo.poiMap);
			fillPoiMap(mDepartureInfo.poiList, mDepartureInfo.poiMap);

			// The sticky POI_LOADING is removed before POI_LOADED is sent, so later subscribers no
			// longer receive the loading state.
			EventsBus.removeSticky(MapModuleEvents.POI_LOADING);
			EventsBus.send(MapModuleEvents.POI_LOADED);
		}
	}

	/**
	 * Nothing is fetched here directly: work starts when the layer reports INITIALIZED, whose
	 * fields supply the coded domains for categories and areas before the feature query runs.
	 * Either failure status completes this side with no POIs.
	 */
	private void requestPoiList(String queryUrl, final PoiInfo poiInfo, final MapDirection direction) {
		final ArcGISFeatureLayer layer = new ArcGISFeatureLayer(ServerSetting.url(queryUrl), new ArcGISFeatureLayer.Options());
		layer.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStatusChanged(Object o, STATUS status) {
				if (status == OnStatusChangedListener.STATUS.INITIALIZED) {
					poiInfo.categories = MapPoiConverter.convertCategories(layer.getFields(), direction, mLangCode);
					poiInfo.areas = MapPoiConverter.convertAreas(layer.getFields(), mLangCode);
					queryPoiList(layer, poiInfo, direction);
				} else if (status == OnStatusChangedListener.STATUS.INITIALIZATION_FAILED ||
						status == OnStatusChangedListener.STATUS.LAYER_LOADING_FAILED) {
					onPoiListLoaded(poiInfo, null);
				}
			}
		});
	}

	private void queryPoiList(ArcGISFeatureLayer layer, final PoiInfo poiInfo, final MapDirection direction) {
		Query q = new Query();
		// "1=1" matches every feature, so the whole layer is fetched with geometry, which
		// convertPoi needs for the coordinates.
		q.setWhere("1=1");
		q.setReturnGeometry(true);
		layer.queryFeatures(q, new CallbackListener<FeatureSet>() {

			@Override
			public void onCallback(FeatureSet featureSet) {
				Graphic[] graphics = featureSet == null ? null : featureSet.getGraphics();
				List<MapPoi> poiList = MapPoiConverter.convert(graphics, direction, mLangCode);
				onPoiListLoaded(poiInfo, poiList);
			}

			@Override
			public void onError(Throwable throwable) {
				Log.d(MapPoiManager.class.getSimpleName(), "ERROR", throwable);
				onPoiListLoaded(poiInfo, null);
			}
		});
	}

	/**
	 * Expects non-null categories and poiList, which the isEmpty checks before each call ensure.
	 * Categories are looked up by id; with duplicate ids the later entry wins.
	 */
	private static void fillUpPois(PoiInfo poiInfo) {
		SparseArray<MapPoiCategory> categoryMap = new SparseArray<MapPoiCategory>();
		SparseArray<MapPoiArea> areaMap = new SparseArray<MapPoiArea>();

		for (MapPoiCategory c : poiInfo.categories) {
			categoryMap.put(c.getId(), c);
		}

		// Areas are null when the layer has no coded area field; every POI's area then stays null.
		if (poiInfo.areas != null) {
			for (MapPoiArea a : poiInfo.areas) {
				areaMap.put(a.getId(), a);
			}
		}

		for (MapPoi p : poiInfo.poiList) {
			MapPoiCategory cat = categoryMap.get(p.getCategoryId());
			if (cat != null) {
				p.setCategory(cat);
				if (cat.getPoiList() == null) {
					cat.setPoiList(new ArrayList<MapPoi>());
				}
				cat.getPoiList().add(p);

				p.setArea(areaMap.get(p.getAreaId()));
			} else {
				Log.w(MapPoiManager.class.getSimpleName(), "Cannot find category for POI: " + p.getCategoryId());
			}
		}
	}

	/**
	 * Runs after fillUpPois, since POIs are attached to categories only there.
	 */
	private static void clearEmptyCategories(List<MapPoiCategory> categories) {
		for (Iterator<MapPoiCategory> iter = categories.iterator(); iter.hasNext(); ) {
			MapPoiCategory cat = iter.next();
			if (!cat.hasPoi()) {
				iter.remove();
			}
		}
	}

	/**
	 * POIs sharing an id overwrite earlier ones, so the map keeps the last; a null list leaves the
	 * map untouched.
	 */
	private static void fillPoiMap(List<MapPoi> poiList, SparseArray<MapPoi> map) {
		if (poiList != null) {
			for (MapPoi p : poiList) {
				map.put(p.getPoiId(), p);
			}
		}
	}

}
