/*
 * Checks the taxi and car rental screen: a pager with two tabs, each page listing companies by
 * name and number, and a call button that shows only when the package manager reports telephony.
 * The first screen is built with no telephony feature, and its button is gone. A second screen is
 * built after the shadow package manager turns the feature on; on that screen the button is shown,
 * and clicking it starts a dial intent for the company's number. row reads laid-out rows from a
 * page's fragment, skipping the list's header.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;

/**
 * A fixed screen size gives the lists a known height, so the rows that row() reads through
 * getChildAt are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaxiAndCarRentalScreenTest {

	@Test
	public void twoTabsListTheCompaniesAndTheCallButtonDialsOnlyWhereThePhoneCanCall() {
		Screens.server();
		TaxiAndCarRentalScreen screen = Robolectric.buildActivity(TaxiAndCarRentalScreen.class).setup().get();
		ViewPager pager = screen.findViewById(R.id.taxi_pager);
		// The indicator's first child holds the tab labels in page order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.taxi_pager_indicator)).getChildAt(0);
		assertEquals("Taxi", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Car rental", ((TextView) tabs.getChildAt(1)).getText().toString());

		View taxi = row(pager, 0, 0);
		assertEquals("Runway Taxi", ((TextView) taxi.findViewById(R.id.car_screen_list_item_name)).getText().toString());
		assertEquals("+47 21 90 10 01", ((TextView) taxi.findViewById(R.id.car_screen_list_item_number)).getText().toString());
		assertEquals("no telephony", View.GONE, taxi.findViewById(R.id.car_screen_list_item_button).getVisibility());

		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Asks for the second company on page 1, which is the car rental page.
		assertEquals("Harbour Rent-a-Car", ((TextView) row(pager, 1, 1).findViewById(R.id.car_screen_list_item_name)).getText().toString());

		// The feature is set after the first screen is built, so a new screen is needed to see it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		TaxiAndCarRentalScreen phone = Robolectric.buildActivity(TaxiAndCarRentalScreen.class).setup().get();
		View call = row((ViewPager) phone.findViewById(R.id.taxi_pager), 0, 2).findViewById(R.id.car_screen_list_item_button);
		assertEquals(View.VISIBLE, call.getVisibility());
		call.performClick();
		Intent dial = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only opens the dialer; the tel: data keeps the spaces of the number as
		// listed.
		assertEquals("tel:+47 21 90 10 03", dial.getData().toString());
	}

	/**
	 * The row of a company on a page; the list's first row is the page's header.
	 */
	private static View row(ViewPager pager, int page, int company) {
		Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
		// The fragment's view must already exist, so the page has to have been created by the
		// pager.
		ListView list = fragment.getView().findViewById(R.id.car_screen_list);
		// Adds one to skip the header row; getChildAt only reaches rows currently laid out, so
		// company must be on screen.
		return list.getChildAt(company + 1);
	}
}
