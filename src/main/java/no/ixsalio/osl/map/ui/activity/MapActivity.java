/*
 * Hosts the airport map screen: a map with base and POI layers for one travel direction, a
 * right-side drawer with place and gate lists plus search, and a callout popup for tapped POIs.
 * IntentBuilder packs the direction, an optional POI id or gate, and a callback class name into
 * extras, which onCreate reads. The map's first INITIALIZED status starts the POI list load, and
 * the POI_LOADED event then fills the drawer lists, the tap holder and any requested pins.
 * Switching direction rebuilds the map layers, the overlay pin layer and the places list, so pins
 * must be added only after the direction is set.
 */
package no.ixsalio.osl.map.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.state.InstanceState;
import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISLayerInfo;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.io.UserCredentials;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;

import java.util.Collections;
import java.util.List;

import no.ixsalio.osl.map.R;
import no.ixsalio.osl.map.domain.MapDirection;
import no.ixsalio.osl.map.domain.MapPoi;
import no.ixsalio.osl.map.logic.MapCallback;
import no.ixsalio.osl.map.logic.MapConst;
import no.ixsalio.osl.map.logic.MapLocalizationUtils;
import no.ixsalio.osl.map.logic.MapModuleEvents;
import no.ixsalio.osl.map.logic.poi.MapPoiManager;
import no.ixsalio.osl.map.logic.poi.MapPoiSearch;
import no.ixsalio.osl.map.ui.MapModuleBaseActivity;
import no.ixsalio.osl.map.ui.adapters.MapDirectionsAdapter;
import no.ixsalio.osl.map.ui.adapters.MapGatesAdapter;
import no.ixsalio.osl.map.ui.adapters.MapPlacesAdapter;
import no.ixsalio.osl.map.ui.adapters.MapSearchAdapter;
import no.ixsalio.osl.map.ui.widgets.TabsWidget;
import no.ixsalio.osl.map.utils.DecorUtils;
import no.ixsalio.osl.map.utils.MapPoiHolder;
import no.ixsalio.osl.ws.ServerSetting;

public class MapActivity extends MapModuleBaseActivity {

	private static final String EXTRA_POI_ITEM_ID = "extra_poi_item_id";
	private static final String EXTRA_DIRECTION = "extra_direction";
	private static final String EXTRA_POI_GATE = "extra_poi_gate";
	private static final String EXTRA_CALLBACK_CLASS = "callback_class";
	/**
	 * Marks "no POI requested" both in the builder and in the activity, so an id of
	 * Integer.MIN_VALUE can never be requested.
	 */
	private static final int NO_POI_ITEM = Integer.MIN_VALUE;

	/**
	 * Pin sizes and tap radius are in dp and are turned into pixels in onCreate through
	 * toPixelSize.
	 */
	private static final int PIN_WIDTH = 31;
	private static final int PIN_HEIGHT = 46;
	private static final int TOUCH_POINT_RADIUS = 20;

	/**
	 * The drawer is addressed by this combined gravity in every open, close and isDrawerOpen call.
	 */
	private static final int DRAWER_ID = Gravity.RIGHT|Gravity.END;

	public static IntentBuilder builder() {
		return new IntentBuilder();
	}

	/**
	 * Builds the launch intent; only values that were set become extras, so the activity falls
	 * back to its defaults for the rest.
	 */
	public static class IntentBuilder {
		private MapDirection mDirection;
		private int mPoiItemId = NO_POI_ITEM;
		private String mPoiGate;
		private Class<? extends MapCallback> mCallback;

		IntentBuilder() {
			// Empty
		}

		public IntentBuilder direction(MapDirection direction) {
			mDirection = direction;
			return this;
		}

		/**
		 * A POI id and a gate are mutually exclusive, and whichever is set first makes the other
		 * setter throw.
		 */
		public IntentBuilder showPoi(int poiItemId) {
			if (mPoiGate != null) throw new UnsupportedOperationException("Cannot show POI by id and gate at same time");
			mPoiItemId = poiItemId;
			return this;
		}

		public IntentBuilder showGate(String gate) {
			if (mPoiItemId != NO_POI_ITEM) throw new UnsupportedOperationException("Cannot show gate and POI by id at same time");
			mPoiGate = gate;
			return this;
		}

		/**
		 * The callback class must have a public no-argument constructor, because onCreate creates
		 * it by reflection from the stored name.
		 */
		public IntentBuilder callback(Class<? extends MapCallback> callbackClass) {
			mCallback = callbackClass;
			return this;
		}

		public Intent build(Context context) {
			Intent intent = new Intent(context, MapActivity.class);

			if (mDirection != null) {
				intent.putExtra(EXTRA_DIRECTION, mDirection.name());
			}
			if (mPoiItemId != NO_POI_ITEM) {
				intent.putExtra(EXTRA_POI_ITEM_ID, mPoiItemId);
			}
			if (mPoiGate != null) {
				intent.putExtra(EXTRA_POI_GATE, mPoiGate);
			}
			if (mCallback != null) {
				// We cannot serialize callback, just storing callback class
				intent.putExtra(EXTRA_CALLBACK_CLASS, mCallback.getName());
			}

			return intent;
		}

		public void open(Context context) {
			context.startActivity(build(context));
		}
	}

	private DrawerLayout mDrawerLayout;
	private View mDrawerContent;
	private View mDrawerProgress;

	private SearchView mSearchView;
	private TabsWidget mTabsWidget;
	private ListView mPlacesListView;
	private ListView mGatesListView;
	private ListView mSearchListView;

	private MapSearchAdapter mSearchAdapter;

	private MapView mMapView;
	private GraphicsLayer mOverlayPin;

	private UserCredentials mCreds;
	private ArcGISDynamicMapServiceLayer mPoiArrival;
	private ArcGISDynamicMapServiceLayer mPoiDeparture;
	private ArcGISTiledMapServiceLayer mBasemapArrival;
	private ArcGISTiledMapServiceLayer mBasemapDeparture;

	private MapPoiHolder mPoiHolder;
	private MapPoiHolder mPinHolder;

	/**
	 * Stays null when no callback class was passed or it could not be created, so every use checks
	 * for null.
	 */
	private MapCallback mCallback;

	private Callout mPopup;
	private TextView mPopupType;
	private TextView mPopupTitle;
	private View mPopupDivider;
	private View mPopupInfoButton;

	/**
	 * Pending targets to show once POIs load; onPoiListLoaded clears each after one use, so a
	 * later reload does not show them again.
	 */
	private int mShowPoiItemId = NO_POI_ITEM;
	private String mShowPoiGate;

	/**
	 * Defaults to DEPARTURE and is the only state of this screen marked for instance-state saving.
	 */
	@InstanceState
	private MapDirection mMapDirection = MapDirection.DEPARTURE;

	/** Useful for MapView positioning in dp and pixels */
	private float mDensityFactor;
	/**
	 * Pixel values derived from the dp constants, used for pin hit-testing, the popup offset and
	 * tap matching.
	 */
	private float mPinWidth;
	private float mPinHeight;
	private float mPointRadius;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_main);

		initToolbar();

		// A class name that cannot be loaded, cast or created leaves mCallback null and the screen
		// still opens.
		String callbackClassName = getIntent().getStringExtra(EXTRA_CALLBACK_CLASS);

		if (callbackClassName != null) {
			try {
				Class<?> callbackClass = Class.forName(callbackClassName);
				mCallback = (MapCallback) callbackClass.newInstance();
			} catch (Exception ignored) {}
		}

		// Extras are read only on first creation; after recreation the saved direction is kept and
		// no POI or gate is shown again.
		if (savedInstanceState == null) {
			mShowPoiItemId = getIntent().getIntExtra(EXTRA_POI_ITEM_ID, NO_POI_ITEM);
			mShowPoiGate = getIntent().getStringExtra(EXTRA_POI_GATE);

			String directionName = getIntent().getStringExtra(EXTRA_DIRECTION);
			if (directionName != null) mMapDirection = MapDirection.valueOf(directionName);
		}

		// Dots per inch over 160 give the dp scale; at 320 ydpi the factor is 2, so the 31 dp pin
		// width becomes 62 px, and at 240 ydpi it becomes 46 after truncation.
		mDensityFactor = getResources().getDisplayMetrics().ydpi / 160f;
		mPinWidth = toPixelSize(PIN_WIDTH);
		mPinHeight = toPixelSize(PIN_HEIGHT);
		mPointRadius = toPixelSize(TOUCH_POINT_RADIUS);

		// The order matters: applyMapDirection needs the spinner adapter, search view, map view,
		// popup and POI holder created by the calls before it.
		initActionBar();
		initDrawer();
		initMapView();
		initDecorOffset();
		applyMapDirection();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view is paused and resumed with the activity lifecycle.
		if (mMapView != null) mMapView.unpause();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) mMapView.pause();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and leaves the screen only when the drawer is closed.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(DRAWER_ID)) {
			mDrawerLayout.closeDrawer(DRAWER_ID);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onEvent(int event, Bundle data, boolean sticky) {
		super.onEvent(event, data, sticky);

		// A negated event code signals the end of the matching loading phase.
		switch (event) {
			case MapModuleEvents.POI_LOADING: // Loading started
				mAbProgress.setVisibility(View.VISIBLE);
				mDrawerProgress.setVisibility(View.VISIBLE);
				break;

			case -MapModuleEvents.POI_LOADING: // Loading finished
				mAbProgress.setVisibility(View.GONE);
				mDrawerProgress.setVisibility(View.GONE);
				break;

			// Drawer content and the fake toolbar become visible only now, so the lists are never
			// shown before POI data exists.
			case MapModuleEvents.POI_LOADED: // POI list loaded
				mAbProgress.setVisibility(View.GONE);
				mDrawerProgress.setVisibility(View.GONE);

				mDrawerContent.setVisibility(View.VISIBLE);
				findViewById(R.id.map_fake_toolbar).setVisibility(View.VISIBLE);

				onPoiListLoaded();

				break;
		}
	}

	/**
	 * Shifts the drawer content, toolbar, its shadow and the map content so they clear the status
	 * bar.
	 */
	private void initDecorOffset() {
		DecorUtils.marginForStatusBar(mDrawerContent);

		DecorUtils.paddingForStatusBar(findViewById(R.id.map_toolbar), true);
		DecorUtils.marginForStatusBar(findViewById(R.id.map_toolbar_shadow));
		DecorUtils.marginForStatusBar(findViewById(R.id.map_content));
	}

	private void initActionBar() {
		mAbRightButton.setVisibility(View.VISIBLE);
		mAbRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mDrawerLayout.isDrawerOpen(DRAWER_ID)) {
					mDrawerLayout.closeDrawer(DRAWER_ID);
				} else {
					mDrawerLayout.openDrawer(DRAWER_ID);
				}
			}
		});

		mAbSpinner.setAdapter(new MapDirectionsAdapter(this));
		mAbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setMapDirection((MapDirection) parent.getItemAtPosition(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Empty
			}
		});

		// Starts in closed-drawer mode: spinner and drawer button visible, subtitle hidden.
		setActionBarDrawerMode(false);
	}

	private void initDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.map_drawer_layout);
		// Swiping cannot open the drawer; it opens only through the action bar button, since
		// openDrawer still works in this lock mode.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerLayout.setFocusableInTouchMode(false);

		View drawer = findViewById(R.id.map_drawer);
		mDrawerContent = drawer.findViewById(R.id.map_drawer_content);
		mDrawerProgress = drawer.findViewById(R.id.map_drawer_progress);

		mPlacesListView = (ListView) drawer.findViewById(R.id.map_places_list);
		mGatesListView = (ListView) drawer.findViewById(R.id.map_gates_list);
		mSearchListView = (ListView) drawer.findViewById(R.id.map_search_results_list);

		mSearchAdapter = new MapSearchAdapter(this);
		mSearchAdapter.setUpListView(mSearchListView);

		mTabsWidget = (TabsWidget) drawer.findViewById(R.id.map_tabs_widget);
		// Tab ids are the string resource ids, so both lists are hidden first and only the one
		// matching the id is shown again.
		mTabsWidget.setOnTabSelectedListener(new TabsWidget.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int id) {
				mPlacesListView.setVisibility(View.GONE);
				mGatesListView.setVisibility(View.GONE);

				if (id == R.string.map_tab_places) mPlacesListView.setVisibility(View.VISIBLE);
				else if (id == R.string.map_tab_gates) mGatesListView.setVisibility(View.VISIBLE);
			}
		});
		mTabsWidget.addTab(R.string.map_tab_places, R.string.map_tab_places);
		mTabsWidget.addTab(R.string.map_tab_gates, R.string.map_tab_gates);
		mTabsWidget.setChecked(R.string.map_tab_places, true);

		mSearchView = (SearchView) drawer.findViewById(R.id.map_search_widget);
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// An empty submitted query returns to the tabs, and re-checking the current tab
				// fires the listener so the correct list reappears.
				mTabsWidget.setVisibility(query.isEmpty() ? View.VISIBLE : View.GONE);
				mSearchListView.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
				if (query.isEmpty()) mTabsWidget.setChecked(mTabsWidget.getChecked(), true);
				else {
					mPlacesListView.setVisibility(View.GONE);
					mGatesListView.setVisibility(View.GONE);
				}

				mSearchAdapter.setSearchResults(MapPoiSearch.searchCategories(query), MapPoiSearch.searchPois(query));

				// The callback hears only non-empty queries, together with whether any category or
				// POI matched.
				if (mCallback != null && !query.isEmpty()) {
					mCallback.onSearch(query, mSearchAdapter.hasResults());
				}

				// Returning false leaves the search view's default submit handling in place.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.isEmpty()) {
					mTabsWidget.setVisibility(View.VISIBLE);
					mSearchListView.setVisibility(View.GONE);
					mTabsWidget.setChecked(mTabsWidget.getChecked(), true);
				}
				return false;
			}
		});
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Collapsing the search view brings back the search button that opened it;
				// returning true consumes the close.
				mSearchView.setVisibility(View.GONE);
				findViewById(R.id.map_search).setVisibility(View.VISIBLE);
				return true;
			}
		});
		mSearchView.setVisibility(View.GONE);
		findViewById(R.id.map_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search button hides itself and opens the search view expanded for typing.
				v.setVisibility(View.GONE);
				mSearchView.setIconified(false);
				mSearchView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initMapView() {
		mMapView = new MapView(this);
		mMapView.setMapBackground(ContextCompat.getColor(this, R.color.map_background), 0, 0, 0);
		mMapView.centerAt(MapConst.MAP_CENTER, false);

		// The POI list is loaded once, on the first INITIALIZED status, and the listener is then
		// removed so later status changes do not reload it.
		mMapView.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 2344320951437743032L;

			@Override
			public void onStatusChanged(Object source, OnStatusChangedListener.STATUS status) {
				if (status == STATUS.INITIALIZED) {
					MapPoiManager.get().loadPoiList();
					mMapView.setOnStatusChangedListener(null);
				}
			}
		});

		mCreds = new UserCredentials();
		mCreds.setTokenServiceUrl("https://gis.example/oslgis/tokens/");
		mCreds.setUserAccount("YOUR_USERNAME", "YOUR_PASSWORD");

		// A single popup view is reused for every POI; the info button carries the current POI as
		// its tag for the click handler.
		View popupView = getLayoutInflater().inflate(R.layout.map_popup, null);
		mPopupType = (TextView) popupView.findViewById(R.id.map_popup_type);
		mPopupTitle = (TextView) popupView.findViewById(R.id.map_popup_title);
		mPopupDivider = popupView.findViewById(R.id.map_popup_divider);
		mPopupInfoButton = popupView.findViewById(R.id.map_popup_icon);
		mPopupInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MapPoi poi = (MapPoi) view.getTag();
				MapShopDetailsActivity.open(MapActivity.this, poi);
			}
		});

		mPopup = mMapView.getCallout();
		mPopup.setStyle(R.xml.map_popup_style);
		mPopup.setContent(popupView);

		mMapView.setOnSingleTapListener(new OnSingleTapListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onSingleTap(float x, float y) {
				onMapSingleTap(x, y);
			}
		});

		ViewGroup mapContainer = (ViewGroup) findViewById(R.id.map_content);
		mapContainer.addView(mMapView, 0);

		// Two holders on the same map: one for all POIs of the direction, used for tap matching,
		// and one for the pins placed by showPinsOnMap.
		mPoiHolder = new MapPoiHolder(mMapView);
		mPinHolder = new MapPoiHolder(mMapView);
	}

	/**
	 * Pins are hit-tested first by their pixel box; only when no pin is hit is a POI looked up
	 * within the touch radius.
	 */
	private void onMapSingleTap(float x, float y) {
		// Close callout, if it is opened
		mPopup.hide();

		Integer poiId = mPinHolder.findPin(x, y, mPinWidth, mPinHeight);
		boolean pin = poiId != null;
		if (poiId == null) {
			poiId = mPoiHolder.findPoint(x, y, mPointRadius);
		}

		if (poiId != null) {
			// A POI matched by radius still counts as a pin if it is among the placed pins, so its
			// popup is lifted above the pin image.
			pin = pin || mPinHolder.containsPoi(poiId);
			MapPoi poi = MapPoiManager.get().getPoiById(poiId, mMapDirection);
			showPopup(poi, pin);
		}
	}

	/**
	 * Replaces any earlier pins, hides the popup and closes the drawer before placing the new
	 * list.
	 */
	public void showPinsOnMap(List<MapPoi> poiList) {
		mOverlayPin.removeAll();
		mPopup.hide();
		mDrawerLayout.closeDrawer(DRAWER_ID);

		Symbol normalPin = createPinIcon(this, R.drawable.map_ic_map_pin_regular);
		Symbol gatePin = createPinIcon(this, R.drawable.map_ic_map_pin_gate);
		// The pin holder is not cleared by a direction change, so its list stays valid after
		// setMapDirection below.
		mPinHolder.setPoiList(poiList, normalPin, gatePin);

		// The direction is set before the graphics are added, because a direction change replaces
		// mOverlayPin with a new layer and graphics added earlier would sit on a layer no longer
		// on the map.
		if (poiList != null && !poiList.isEmpty()) {
			setMapDirection(poiList.get(0).getDirection());
			mOverlayPin.addGraphics(mPinHolder.getGraphics());

			// With one POI the map zooms to it; a gate gets an extent covering both it and the map
			// centre with 200 dp of padding, while any other POI is only centred.
			if (poiList.size() == 1) {
				MapPoi poi = poiList.get(0);
				if (poi.isGate()) {
					Envelope env = new Envelope(poi.getMapPoint());
					env.merge(MapConst.MAP_CENTER);
					mMapView.setExtent(env, toPixelSize(200));
				} else {
					mMapView.centerAt(poi.getMapPoint(), false);
				}
				showPopup(poi, true);
			}
		}
	}

	/**
	 * A null POI does nothing; otherwise the title falls back to the category name when the POI
	 * has no display name.
	 */
	private void showPopup(MapPoi poi, boolean isPin) {
		if (poi != null) {
			mPopupType.setText(poi.getCategoryAndArea());
			mPopupTitle.setText(poi.getDisplayName() != null ? poi.getDisplayName() : poi.getCategory().getName());
			mPopupInfoButton.setTag(poi);
			mPopupDivider.setVisibility(poi.hasInfo() ? View.VISIBLE : View.GONE);
			mPopupInfoButton.setVisibility(poi.hasInfo() ? View.VISIBLE : View.GONE);
			// For pins the popup is offset by the pin height in pixels so it sits above the pin
			// image rather than over it.
			mPopup.setOffset(0, isPin ? (int) mPinHeight : 0);
			mPopup.setCoordinates(poi.getMapPoint());
			mPopup.setMaxWidth(toPixelSize(500));
			mPopup.show();
		}
	}

	/**
	 * Fills both drawer lists and the tap holder for the current direction, then shows a requested
	 * POI id, or else a requested gate, at most once.
	 */
	private void onPoiListLoaded() {
		new MapPlacesAdapter(this, MapPoiManager.get().getCategories(mMapDirection)).setUpListView(mPlacesListView);
		new MapGatesAdapter(this, MapPoiManager.get().getGates()).setUpListView(mGatesListView);
		mPoiHolder.setPoiList(MapPoiManager.get().getPoiList(mMapDirection));

		if (mShowPoiItemId != NO_POI_ITEM) {
			MapPoi poi = MapPoiSearch.searchPoi(mShowPoiItemId);
			if (poi != null) showPinsOnMap(Collections.singletonList(poi));
			mShowPoiItemId = NO_POI_ITEM; // Resetting value
		} else if (mShowPoiGate != null) {
			List<MapPoi> gate = MapPoiSearch.searchGate(mShowPoiGate);
			if (gate != null) showPinsOnMap(gate);
			mShowPoiGate = null; // Resetting value
		}
	}

	/**
	 * Drawer-open mode shows the subtitle and hides the spinner and the drawer button; closed mode
	 * does the reverse.
	 */
	private void setActionBarDrawerMode(boolean isOpen) {
		mAbSubtitle.setVisibility(isOpen ? View.VISIBLE : View.GONE);
		mAbSpinner.setVisibility(isOpen ? View.GONE : View.VISIBLE);
		mAbRightButton.setVisibility(isOpen ? View.GONE : View.VISIBLE);
	}

	/**
	 * The equality check stops a loop: applyMapDirection selects the spinner item, whose listener
	 * calls back here with the same direction.
	 */
	private void setMapDirection(MapDirection direction) {
		if (mMapDirection != direction) {
			mMapDirection = direction;
			applyMapDirection();
		}
	}

	/**
	 * Rebuilds every direction-dependent part: search hint, spinner selection, places list, search
	 * priority, map layers, tap holder and overlay layer.
	 */
	private void applyMapDirection() {
		mSearchView.setQueryHint(getString(R.string.map_search_hint) + " " + getString(mMapDirection.findInLabelId));

		MapDirectionsAdapter directionsAdapter = (MapDirectionsAdapter) mAbSpinner.getAdapter();
		int directionPosition = directionsAdapter.indexOf(mMapDirection);
		if (directionPosition != AdapterView.INVALID_POSITION) {
			mAbSpinner.setSelection(directionPosition);
		}

		new MapPlacesAdapter(this, MapPoiManager.get().getCategories(mMapDirection)).setUpListView(mPlacesListView);
		mSearchAdapter.setPrimaryDirection(mMapDirection);

		// Removing old layers before adding the ones for the new direction
		mMapView.removeAll();

		// Each direction's layers are created on first use and kept for later switches; base map
		// first, POI layer above it.
		switch (mMapDirection) {
			case ARRIVAL:
				if (mBasemapArrival == null) mBasemapArrival = createTiledLayer("https://gis.example/oslgis/rest/services/Basemap/BaseMap_Cache_Arrival/MapServer/");
				if (mPoiArrival == null) mPoiArrival = createDynamicLayer("https://gis.example/oslgis/rest/services/Poi/POI_Arrival/MapServer/");
				mMapView.addLayer(mBasemapArrival);
				mMapView.addLayer(mPoiArrival);
				break;

			case DEPARTURE:
				if (mBasemapDeparture == null) mBasemapDeparture = createTiledLayer("https://gis.example/oslgis/rest/services/Basemap/BaseMap_Cache_Departure/MapServer/");
				if (mPoiDeparture == null) mPoiDeparture = createDynamicLayer("https://gis.example/oslgis/rest/services/Poi/POI_Departure/MapServer/");
				mMapView.addLayer(mBasemapDeparture);
				mMapView.addLayer(mPoiDeparture);
				break;
		}

		mPoiHolder.setPoiList(MapPoiManager.get().getPoiList(mMapDirection));

		// A fresh overlay is added last so pins draw above both service layers, since removeAll
		// above dropped the previous one.
		mOverlayPin = new GraphicsLayer();
		mMapView.addLayer(mOverlayPin);

		mPopup.hide();
	}

	/**
	 * Both layer types use the server address rewritten by ServerSetting and the shared
	 * credentials.
	 */
	private ArcGISTiledMapServiceLayer createTiledLayer(String url) {
		return new ArcGISTiledMapServiceLayer(ServerSetting.url(url), mCreds);
	}

	private ArcGISDynamicMapServiceLayer createDynamicLayer(String url) {
		final ArcGISDynamicMapServiceLayer layer = new ArcGISDynamicMapServiceLayer(ServerSetting.url(url), mCreds);
		// Sublayers are available only once the layer has INITIALIZED, so the language choice
		// waits for that status.
		layer.setOnStatusChangedListener(new OnStatusChangedListener() {
			private static final long serialVersionUID = 4577597627713194187L;

			@Override
			public void onStatusChanged(Object source, STATUS status) {
				if (status == STATUS.INITIALIZED) {
					setPoiLayerLanguage(layer);
				}
			}
		});
		return layer;
	}

	/**
	 * Shows the sublayer for the app language and hides the other one.
	 */
	private void setPoiLayerLanguage(ArcGISDynamicMapServiceLayer poiLayer) {
		ArcGISLayerInfo[] sublayers = poiLayer.getLayers();
		if (sublayers == null) {
			Log.w(getClass().getSimpleName(), "Cannot set layer language: no sublayers");
		} else {
			int size = sublayers.length;
			// Both sublayer indexes must be inside the array; otherwise only a warning is logged
			// and visibility is left unchanged.
			if (size <= MapConst.POI_ENGLISH_LAYER || size <= MapConst.POI_NORWEGIAN_LAYER) {
				Log.w(getClass().getSimpleName(), "Cannot set layer language: sublayers size is wrong");
			} else {
				// Norwegian shows the Norwegian sublayer; every other language shows the English
				// one.
				switch (MapLocalizationUtils.getLanguage()) {
					case NO:
						sublayers[MapConst.POI_ENGLISH_LAYER].setVisible(false);
						sublayers[MapConst.POI_NORWEGIAN_LAYER].setVisible(true);
						break;

					default:
						sublayers[MapConst.POI_ENGLISH_LAYER].setVisible(true);
						sublayers[MapConst.POI_NORWEGIAN_LAYER].setVisible(false);
						break;
				}
			}
		}
	}

	/**
	 * Truncates toward zero, so 20 dp at a factor of 1.5 gives 30 px, and 31 dp gives 46 px.
	 */
	private int toPixelSize(int dpSize) {
		return (int) (dpSize * mDensityFactor);
	}

	/**
	 * The resource must be a bitmap drawable, since it is cast directly.
	 */
	private static Symbol createPinIcon(Context context, int resId) {
		BitmapDrawable pin = (BitmapDrawable) ContextCompat.getDrawable(context, resId);
		// Setting the target density to the 160 dpi baseline makes the drawable's reported size
		// follow that density before it becomes a marker symbol.
		pin.setTargetDensity(DisplayMetrics.DENSITY_DEFAULT);
		return new PictureMarkerSymbol(pin);
	}

}
