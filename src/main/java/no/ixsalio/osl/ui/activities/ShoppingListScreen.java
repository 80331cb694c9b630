/*
 * Supplies the shopping variant of ShopsListBaseScreen: its title, banner and screen type, and the
 * rules that sort shops into the domestic, international and arrivals tabs. A shop lands in a tab
 * when its location equals that tab's location constant and its category is one of nine shopping
 * categories.
 */
package no.ixsalio.osl.ui.activities;

import android.os.Bundle;
import android.view.View;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.utilities.NavHelper;

public class ShoppingListScreen extends ShopsListBaseScreen {

	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setTitle(R.string.shopping_screen_top_bar_title);
        setActionBarTextButton(getString(R.string.shopping_screen_quoatas), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavHelper.openActivity(ShoppingListScreen.this, QuotasScreen.class);
                // Marks the list for reloading, so that onResume in the base class fetches the
                // shops again on return from the quotas screen.
                need2Update = true;
			}
		});

		FlurryLogger.log(FlurryLogger.SHOPPING_SCREEN_OPENED);
	}

	@Override
    protected void showActivityProgress(boolean show) {
        // Progress for the shop download is shown in the action bar.
        showActionBarProgress(show);
    }

	@Override
	protected int provideScreenType() {
		return AppConstants.S_S_SHOPPING_SCREEN;
	}

	@Override
	protected int provideBannerResourceId() {
		return R.drawable.shopping_banner;
	}


	@Override
	public boolean itemBelong2DomesticTab(String location, String category) {
		// location and category must not be null, since equals is called on them.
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
	 * Compares against localized string resources with exact, case-sensitive equals. Any category
	 * outside these nine keeps the shop out of every tab on this screen.
	 */
	private boolean shoppingScreenCategories(String category) {
		return category.equals(getResources().getString(R.string.shop_screen_category_electronics))
				|| category.equals(getResources().getString(R.string.shop_screen_category_delicatess))
				|| category.equals(getResources().getString(R.string.shop_screen_category_fashion))
				|| category.equals(getResources().getString(R.string.shop_screen_category_kiosk))
				|| category.equals(getResources().getString(R.string.shop_screen_category_books))
				|| category.equals(getResources().getString(R.string.shop_screen_category_perfume))
				|| category.equals(getResources().getString(R.string.shop_screen_category_watches))
				|| category.equals(getResources().getString(R.string.shop_screen_category_gifts))
                || category.equals(getResources().getString(R.string.shop_screen_category_duty_free));
	}

	@Override
	public boolean headerExist() {
		// Enables the Duty Free entry inserted at the top of the international and arrivals tabs.
		return true;
	}

}
