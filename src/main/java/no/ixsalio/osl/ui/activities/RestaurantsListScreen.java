/*
 * Restaurant version of the shop list screen: it sets the title, banner and screen type and logs
 * the opening, while the base class asks the three itemBelong2 methods which tab each item goes
 * in. An item fits a tab when its location equals that tab's constant and its category is one of
 * the four dining categories.
 */
package no.ixsalio.osl.ui.activities;

import android.os.Bundle;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.FlurryLogger;

public class RestaurantsListScreen extends ShopsListBaseScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.restaurants_screen_top_bar_title);

		FlurryLogger.log(FlurryLogger.RESTAURANT_SCREEN_OPENED);
	}

	@Override
	protected void showActivityProgress(boolean show) {
		showActionBarProgress(show);
	}

	@Override
	protected int provideScreenType() {
		return AppConstants.S_S_RESTAURANTS_SCREEN;
	}

	@Override
	protected int provideBannerResourceId() {
		return R.drawable.restaurants_banner;
	}

	@Override
	public boolean itemBelong2DomesticTab(String location, String category) {
		return location.equals(AppConstants.S_S_LOCATION_INNLAND) && shoppingScreenCategories(category);
	}

	@Override
	public boolean itemBelong2InterTab(String location, String category) {
		return location.equals(AppConstants.S_S_LOCATION_UTLAND) && shoppingScreenCategories(category);
	}

	@Override
	public boolean itemBelong2ArrivalsTab(String location, String category) {
		return location.equals(AppConstants.S_S_LOCATION_ANKOMST) && shoppingScreenCategories(category);
	}

	/**
	 * Case-insensitive match against four string resources, so "BAR" matches a bar category of
	 * "Bar"; anything else is left out of every tab.
	 */
	private boolean shoppingScreenCategories(String category) {
		return category.equalsIgnoreCase(getResources().getString(R.string.shop_screen_category_bar)) ||
				category.equalsIgnoreCase(getResources().getString(R.string.shop_screen_category_fast_food)) ||
				category.equalsIgnoreCase(getResources().getString(R.string.shop_screen_category_coffeeshop)) ||
				category.equalsIgnoreCase(getResources().getString(R.string.shop_screen_category_restaurants));
	}

	@Override
	public boolean headerExist() {
		return false;
	}
}
