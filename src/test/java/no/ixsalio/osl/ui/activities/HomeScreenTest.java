package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.map.ui.activity.MapActivity;
import no.ixsalio.osl.ui.widgets.HomeScreenDashboard;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void eachOfTheTwelveTilesOpensItsScreen() {
		Screens.server();
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		HomeScreenDashboard dashboard = home.findViewById(R.id.home_screen_dashboard);
		List<View> tiles = new ArrayList<>();
		for (int row = 0; row < dashboard.getChildCount(); row++) {
			ViewGroup rowView = (ViewGroup) dashboard.getChildAt(row);
			for (int i = 0; i < rowView.getChildCount(); i++) tiles.add(rowView.getChildAt(i));
		}
		Class<?>[] screens = {FlightsListScreen.class, VehiclesTrainsScreen.class, VehiclesBusesScreen.class,
				ParkingScreen.class, RestaurantsListScreen.class, ShoppingListScreen.class, PromotionsScreen.class,
				MapActivity.class, MessagesScreen.class, TaxiAndCarRentalScreen.class, WebViewScreen.class,
				EarlyBirdScreen.class};
		assertEquals(screens.length, tiles.size());

		for (int i = 0; i < screens.length; i++) {
			tiles.get(i).performClick();
			Intent opened = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			if (screens[i] == WebViewScreen.class) {
				assertEquals("http://mallpaper.no/?branding=iframe", opened.getStringExtra("extra_url"));
			}
		}
	}
}
