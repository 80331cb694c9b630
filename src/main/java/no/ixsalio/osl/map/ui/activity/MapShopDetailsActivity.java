/*
 * Shows one shop's details for a POI passed in through open, which sends the POI's info id, name
 * and category/area as extras. onCreate fills the toolbar from those extras and hides the detail
 * body. onPostCreate asks MapShopsManager to load shops, and the loading events reaching onEvent
 * toggle the toolbar progress indicator. On SHOPS_LOADED, onShopsLoaded looks the shop up by id
 * and fills the name, description, phone button, schedule rows, phone row and product images, or
 * closes the screen if the id matches no shop.
 */
package no.ixsalio.osl.map.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.utils.Intents;
import com.bumptech.glide.Glide;

import no.ixsalio.osl.map.R;
import no.ixsalio.osl.map.domain.MapPoi;
import no.ixsalio.osl.map.domain.MapShop;
import no.ixsalio.osl.map.logic.MapModuleEvents;
import no.ixsalio.osl.map.logic.MapShopsManager;
import no.ixsalio.osl.map.ui.MapModuleBaseActivity;
import no.ixsalio.osl.map.utils.DecorUtils;
import no.ixsalio.osl.map.utils.GlideHelper;

public class MapShopDetailsActivity extends MapModuleBaseActivity {

	/**
	 * Keys for the extras written in open and read back in onCreate and onShopsLoaded, so both
	 * sides must use the same constants.
	 */
	private static final String EXTRA_SHOP_ID = "EXTRA_SHOP_ID";
	private static final String EXTRA_SHOP_NAME = "EXTRA_SHOP_NAME";
	private static final String EXTRA_SHOP_CATEGORY_AND_TYPE = "EXTRA_SHOP_CATEGORY_AND_TYPE";


	/**
	 * Only the id and two display strings travel in the intent; the full shop is fetched later
	 * from MapShopsManager by that id.
	 */
	public static void open(Activity parent, MapPoi poi) {
		Intent intent = new Intent(parent, MapShopDetailsActivity.class);
		intent.putExtra(EXTRA_SHOP_ID, poi.getInfoId());
		intent.putExtra(EXTRA_SHOP_NAME, poi.getName());
		intent.putExtra(EXTRA_SHOP_CATEGORY_AND_TYPE, poi.getCategoryAndArea());
		parent.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initToolbar and any findViewById call below, or those
		// lookups find no views.
		setContentView(R.layout.map_activity_shop_details);
		initToolbar();
		initDecorOffset();

		// Name and category from the intent give a provisional header while shops load;
		// onShopsLoaded later replaces the title with the loaded shop's name.
		setActionBarTitle(getIntent().getStringExtra(EXTRA_SHOP_NAME));
		mAbSubtitle.setText(getIntent().getStringExtra(EXTRA_SHOP_CATEGORY_AND_TYPE));

		// The body stays hidden until onShopsLoaded finds the shop, so a half-filled screen is not
		// shown while loading.
		findViewById(R.id.map_shop_main_layout).setVisibility(View.GONE);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Loading starts once creation is complete; its outcome arrives through onEvent rather
		// than as a return value.
		MapShopsManager.get().loadShops();
	}


	@Override
	public void onEvent(int id, Bundle data, boolean isStickyEvent) {
		// The base class handles the event first; ids other than the three shop-loading ones are
		// ignored here.
		super.onEvent(id, data, isStickyEvent);

		switch (id) {
			case MapModuleEvents.SHOPS_LOADING: // Shops loading started
				mAbProgress.setVisibility(View.VISIBLE);
				break;
			case MapModuleEvents.SHOPS_LOADED: // Shops loaded
				mAbProgress.setVisibility(View.GONE);
				onShopsLoaded();
				break;
			// On failure only the progress indicator is hidden, so the body stays hidden and the
			// activity stays open.
			case -MapModuleEvents.SHOPS_LOADING: // Shops loading failed
				mAbProgress.setVisibility(View.GONE);
				break;
		}
	}


	private void initDecorOffset() {
		DecorUtils.paddingForStatusBar(findViewById(R.id.map_toolbar), true);
	}


	private void setActionBarTitle(String title) {
		mAbTitle.setText(title);
	}


	private void onShopsLoaded() {
		// A missing extra yields -1, which is looked up like any other id.
		int shopId = getIntent().getIntExtra(EXTRA_SHOP_ID, -1);
		final MapShop shop = MapShopsManager.get().findShopById(shopId);
		// This check runs on every SHOPS_LOADED event, so the screen closes whenever loaded data
		// lacks this id.
		if (shop == null) {
			// Shop not found
			finish();
			return;
		}

		// Title
		setActionBarTitle(shop.getName());
		findViewById(R.id.map_shop_main_layout).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.map_shop_name)).setText(shop.getName());
		((TextView) findViewById(R.id.map_shop_description)).setText(Html.fromHtml(shop.getDescription()));

		// Checking if we have phone number to call in case phone feature is available
		View phoneButton = findViewById(R.id.map_shop_phone_button);
		View phoneDivider = findViewById(R.id.map_shop_phone_divider);
		// Button and divider are hidden or shown together; for example, a device without telephony
		// hides them even when the shop has a number.
		if (shop.getPhone() == null || shop.getPhone().length() <= 0
				|| !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			// Nothing to call or can't make a call - hiding button and divider
			phoneButton.setVisibility(View.GONE);
			phoneDivider.setVisibility(View.GONE);
		} else {
			phoneButton.setVisibility(View.VISIBLE);
			phoneDivider.setVisibility(View.VISIBLE);
			phoneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// shop is final, so the listener dials the number of the shop loaded when the
					// listener was set.
					Intents.get(MapShopDetailsActivity.this).dial(shop.getPhone());
				}
			});
		}

		// Schedule
		ViewGroup layout = (ViewGroup) findViewById(R.id.map_shop_info_items);
		// Clearing first keeps schedule and phone rows from doubling when onShopsLoaded runs again
		// on a later SHOPS_LOADED event.
		layout.removeAllViews();
		if (shop.getSchedule() != null) {
			for (MapShop.Schedule schedule : shop.getSchedule()) {
				addInfoItem(layout, schedule.getDay(), schedule.getTime());
			}
		}

		// Phone
		addInfoItem(layout, getString(R.string.map_shop_phone), shop.getPhone());

		// Images
		layout = (ViewGroup) findViewById(R.id.map_shop_image_items);
		// Cleared for the same reason as the info rows, so repeated loads replace images instead
		// of appending them.
		layout.removeAllViews();
		if (shop.getProductImages() != null) {
			for (String imageUrl : shop.getProductImages()) {
				addImageItem(layout, imageUrl);
			}
		}
	}


	/**
	 * Inflates with the container as parent but without attaching, so the container's layout
	 * params apply and the row is added explicitly; the label gets a colon, e.g. "Monday" becomes
	 * "Monday:".
	 */
	private void addInfoItem(ViewGroup layout, String label, String value) {
		View view = getLayoutInflater().inflate(R.layout.map_item_shop_info, layout, false);
		((TextView) view.findViewById(R.id.map_shop_info_item_label)).setText(label + ":");
		((TextView) view.findViewById(R.id.map_shop_info_item_value)).setText(value);
		layout.addView(view);
	}

	private void addImageItem(ViewGroup layout, String imageUrl) {
		View view = getLayoutInflater().inflate(R.layout.map_item_shop_image, layout, false);
		ImageView image = (ImageView) view.findViewById(R.id.map_shop_image);

		final View progress = view.findViewById(R.id.map_shop_image_progress);
		// The spinner shows until GlideHelper's callback reports that loading has finished;
		// INVISIBLE rather than GONE keeps the row's size unchanged.
		progress.setVisibility(View.VISIBLE);

		Glide.with(this).load(imageUrl).listener(new GlideHelper.Callback() {
			@Override
			protected void onFinished() {
				progress.setVisibility(View.INVISIBLE);
			}
		}).into(image);

		layout.addView(view);
	}

}
