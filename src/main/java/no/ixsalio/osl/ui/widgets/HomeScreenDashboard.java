/*
 * Builds a grid of tiles, one per DashboardItem, in rows of COLS tiles stacked inside this
 * vertical layout. The constructor inflates each tile, tags it with a ViewHolder and adds it to
 * its row. onMeasure then derives tile width and height from the available space and rescales each
 * tile's padding, icon, title text and badge from the default dimension resources. Clicking a tile
 * opens its item's Activity class, or a web view for MALLPAPER, and setBadgeCount shows a count on
 * a tile.
 */
package no.ixsalio.osl.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.map.ui.activity.MapActivity;
import no.ixsalio.osl.ui.activities.EarlyBirdScreen;
import no.ixsalio.osl.ui.activities.FlightsListScreen;
import no.ixsalio.osl.ui.activities.MessagesScreen;
import no.ixsalio.osl.ui.activities.ParkingScreen;
import no.ixsalio.osl.ui.activities.PromotionsScreen;
import no.ixsalio.osl.ui.activities.RestaurantsListScreen;
import no.ixsalio.osl.ui.activities.ShoppingListScreen;
import no.ixsalio.osl.ui.activities.TaxiAndCarRentalScreen;
import no.ixsalio.osl.ui.activities.VehiclesBusesScreen;
import no.ixsalio.osl.ui.activities.VehiclesTrainsScreen;
import no.ixsalio.osl.ui.activities.WebViewScreen;
import no.ixsalio.osl.utilities.NavHelper;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class HomeScreenDashboard extends LinearLayout implements View.OnClickListener {
	private static final int COLS = 4;
	/**
	 * Rounds up so a partly filled last row still gets a row view; twelve items in four columns
	 * give 3 rows.
	 */
	private static final int ROWS = (int) Math.ceil(DashboardItem.ALL.length / (double) COLS);

	/**
	 * Caps how far a tile's width or height may exceed the smaller of the two, so tiles do not
	 * stretch into long strips.
	 */
	private static final float MAX_RATIO = 1.2f;

	private final LinearLayout[] mRowViews = new LinearLayout[ROWS];
	private final View[] mItemViews = new View[DashboardItem.ALL.length];

	private final float mDefaultItemSize;
	private final float mDefaultIconSize;
	private final float mDefaultTextSize;
	private final float mDefaultBottomPadding;

	private final float mDefaultBadgeSize;
	private final float mDefaultBadgeTextSize;
	private final float mDefaultBadgeMargin;

	@SuppressWarnings("SuspiciousNameCombination")
	public HomeScreenDashboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Get resources - only once

		Resources res = context.getResources();

		// Default sizes are read once here; applyItemSize scales them by the ratio of the measured
		// tile size to mDefaultItemSize.
		mDefaultItemSize = res.getDimension(R.dimen.dashboard_item_size);

		mDefaultIconSize = res.getDimension(R.dimen.dashboard_item_icon_size);
		mDefaultTextSize = res.getDimension(R.dimen.dashboard_item_title);
		mDefaultBottomPadding = res.getDimension(R.dimen.dashboard_item_bottom_padding);

		mDefaultBadgeSize = res.getDimension(R.dimen.dashboard_item_badge_size);
		mDefaultBadgeTextSize = res.getDimension(R.dimen.dashboard_item_badge_text);
		mDefaultBadgeMargin = res.getDimension(R.dimen.dashboard_item_badge_margin);

		// Create rows
		setOrientation(VERTICAL);

		for (int i = 0; i < ROWS; i++) {
			mRowViews[i] = new LinearLayout(context);
			mRowViews[i].setOrientation(HORIZONTAL);

			addView(mRowViews[i]);
		}

		// Create items
		LayoutInflater inflater = LayoutInflater.from(context);

		for (int i = 0; i < DashboardItem.ALL.length; i++) {
			DashboardItem item = DashboardItem.ALL[i];
			// Items fill rows in order, so index i goes to row i / COLS; for example index 4
			// starts row 1.
			int row = i / COLS;

			// Passing the row as parent lets inflation create LinearLayout layout params, which
			// are margin params, so applyItemSize can cast them.
			mItemViews[i] = createItemView(inflater, item, mRowViews[row]);
			mRowViews[row].addView(mItemViews[i]);
		}

		TypefaceUtils.setTypefaces(this);
	}

	public HomeScreenDashboard(Context context) {
		this(context, null);
	}

	private View createItemView(LayoutInflater inflater, DashboardItem item, ViewGroup parent) {
		View layout = inflater.inflate(R.layout.home_screen_dashboard_item, parent, false);

		ViewHolder vh = new ViewHolder();
		vh.item = item;
		vh.icon = (ImageView) layout.findViewById(R.id.dashboard_icon);
		vh.title = (TextView) layout.findViewById(R.id.dashboard_title);
		vh.badge = (TextView) layout.findViewById(R.id.dashboard_badge);
		layout.setTag(vh);

		vh.icon.setImageResource(item.iconId);
		vh.title.setText(item.titleId);

		layout.setOnClickListener(this);

		return layout;
	}

	private void applyItemSize(View layout, ViewHolder vh) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();

		// Margins are subtracted so the tile plus its margins fills exactly one mItemW by mItemH
		// cell.
		params.width = mItemW - params.leftMargin - params.rightMargin;
		params.height = mItemH - params.topMargin - params.bottomMargin;

		// Scale uses the tile's smaller side; a 270 by 300 tile with a default item size of 180
		// gives scale 1.5, so a 60 pixel default icon becomes 90 pixels.
		float scale = (float) Math.min(params.width, params.height) / mDefaultItemSize;
		layout.setPadding(0, 0, 0, (int) (mDefaultBottomPadding * scale));

		ViewGroup.LayoutParams iconParams = vh.icon.getLayoutParams();
		iconParams.width = iconParams.height = (int) (mDefaultIconSize * scale);

		vh.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize * scale);

		ViewGroup.MarginLayoutParams badgeParams = (ViewGroup.MarginLayoutParams) vh.badge.getLayoutParams();
		badgeParams.width = badgeParams.height = (int) (mDefaultBadgeSize * scale);
		badgeParams.rightMargin = badgeParams.topMargin = (int) (mDefaultBadgeMargin * scale);
		vh.badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultBadgeTextSize * scale);
	}

	private int mItemW;
	private int mItemH;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		// The full width and height are split evenly into cells, then each side is capped at
		// MAX_RATIO times the smaller one. For example 1080 by 1500 gives cells of 270 by 500; the
		// smaller side is 270 and the cap is 324, so tiles become 270 by 324.
		int itemW = w / COLS;
		int itemH = h / ROWS;

		int size = Math.min(itemW, itemH);

		mItemW = Math.min(itemW, (int) (size * MAX_RATIO));
		mItemH = Math.min(itemH, (int) (size * MAX_RATIO));

		// Row and tile layout params must be set before super.onMeasure so the children are
		// measured with the new sizes.
		setMeasuredSizes();

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void setMeasuredSizes() {
		for (LinearLayout row : mRowViews) {
			row.getLayoutParams().width = mItemW * COLS;
			row.getLayoutParams().height = mItemH;
		}

		for (View v : mItemViews) {
			applyItemSize(v, (ViewHolder) v.getTag());
		}
	}

	public void setBadgeCount(DashboardItem item, int count) {
		// The ordinal can index mItemViews because the views were created in the order of ALL,
		// which is enum order.
		TextView badge = ((ViewHolder) mItemViews[item.ordinal()].getTag()).badge;

		badge.setText(String.valueOf(count));
		// The count text is always set, but the badge is hidden for zero or negative counts.
		badge.setVisibility(count <= 0 ? GONE : VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Activity activity = (Activity) getContext();
		DashboardItem item = ((ViewHolder) v.getTag()).item;
		Class<? extends Activity> clazz = item.clazz;

		// Opening the map also logs an event through FlurryLogger before navigating.
		if (clazz == MapActivity.class) {
			FlurryLogger.log(FlurryLogger.GIS_MAP_OPENED);
		}

		// MALLPAPER is opened through WebViewScreen.open with its title and a fixed address rather
		// than through its class, and it logs its own event.
		if (DashboardItem.MALLPAPER.equals(item)) {
			String title = activity.getString(item.titleId);
			WebViewScreen.open(activity, title, "http://mallpaper.no/?branding=iframe");
			FlurryLogger.log(FlurryLogger.MALLPAPER_SCREEN_OPENED);
		} else {
			NavHelper.openActivity(activity, clazz);
		}
	}

	public enum DashboardItem {
		FLIGHTS(R.drawable.dashboard_ic_flights, R.string.home_screen_dashboard_flights_button, FlightsListScreen.class),
		TRAINS(R.drawable.dashboard_ic_train, R.string.home_screen_dashboard_train_button, VehiclesTrainsScreen.class),
		BUSES(R.drawable.dashboard_ic_bus, R.string.home_screen_dashboard_bus_button, VehiclesBusesScreen.class),
		PARKING(R.drawable.dashboard_ic_parking, R.string.home_screen_dashboard_parking_button, ParkingScreen.class),
		RESTAURANTS(R.drawable.dashboard_ic_restaurants, R.string.home_screen_dashboard_restaurants_button, RestaurantsListScreen.class),
		SHOPPING(R.drawable.dashboard_ic_shopping, R.string.home_screen_dashboard_shopping_button, ShoppingListScreen.class),
		PROMOTIONS(R.drawable.dashboard_ic_promotions, R.string.home_screen_dashboard_promotions_button, PromotionsScreen.class),
		MAP(R.drawable.dashboard_ic_map, R.string.home_screen_dashboard_map_button, MapActivity.class),
		MESSAGES(R.drawable.dashboard_ic_messages, R.string.home_screen_dashboard_messages_button, MessagesScreen.class),
		TAXI(R.drawable.dashboard_ic_taxi, R.string.home_screen_dashboard_taxi_button, TaxiAndCarRentalScreen.class),
		MALLPAPER(R.drawable.dashboard_ic_mallpaper, R.string.home_screen_dashboard_mallpaper_button, WebViewScreen.class),
		EARLYBIRD(R.drawable.dashboard_ic_earlybird,R.string.home_screen_dashboard_early_bird_button,EarlyBirdScreen.class);

		/**
		 * Cached result of values(); its order sets both tile placement and the index used by
		 * setBadgeCount.
		 */
		public static final DashboardItem[] ALL = DashboardItem.values();

		private int iconId;
		private int titleId;

		private Class<? extends Activity> clazz;

		DashboardItem(int iconId, int titleId, Class<? extends Activity> clazz) {
			this.iconId = iconId;
			this.titleId = titleId;
			this.clazz = clazz;
		}
	}

	/**
	 * Stored as each tile's tag so the click, sizing and badge code can reach the item and its
	 * child views without further lookups.
	 */
	private static class ViewHolder {
		DashboardItem item;
		TextView title;
		ImageView icon;
		TextView badge;
	}
}
