/*
 * Tests HomeScreen against the server from Screens.server(). It covers the twelve dashboard tiles
 * and the info button, the promotions and messages badges, the my-flight card refreshed from the
 * server, the airport message popup, the webcam drawer and the campaign pager. The static helpers
 * home, tiles, departures and served are shared with other screen tests, so home and departures
 * each call Screens.server() first. Expected values are read from the server's feeds with the
 * app's own parsers, so assertions compare with what is actually served rather than fixed text.
 * Each test ends with Screens.settle so background loads can finish.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import no.ixsalio.osl.R;
import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.FlightsFetcher;
import no.ixsalio.osl.backend.entity.AirportStatusItem;
import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.entity.PromotionItem;
import no.ixsalio.osl.backend.parsers.AbstractParser;
import no.ixsalio.osl.backend.parsers.AirportStatusParser;
import no.ixsalio.osl.backend.parsers.PromotionsParser;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.map.ui.activity.MapActivity;
import no.ixsalio.osl.ui.widgets.HomeScreenDashboard;
import no.ixsalio.osl.utilities.DatesHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/** The home screen's XML feed on the replacement server, read by the app's parser. */
	public static <T> AbstractParser<T> served(String path, AbstractParser<T> parser) throws Exception {
		// The feed URL is the server's base URL followed by the path, e.g. the base plus
		// /feeds/osl/promotions.xml. Try-with-resources closes the stream even when parsing
		// throws.
		try (InputStream in = new URL(Screens.server().url() + path).openStream()) {
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			// The parser is itself the SAX content handler, so parsing fills it, and it is
			// returned for the caller to read through its getters.
			reader.setContentHandler(parser);
			reader.parse(new InputSource(in));
		}
		return parser;
	}

	/**
	 * The departures five days ahead as the flights list gets them from the server (a day that
	 * the other tests of the run leave alone, so its subscriptions on the server are these tests').
	 */
	public static List<FlightItem> departures() throws Exception {
		Screens.server();
		// The day is counted on an Oslo calendar so it matches the days the app requests; adding
		// to DAY_OF_MONTH rolls over month ends.
		Calendar day = DatesHelper.newOsloCalendar();
		day.add(Calendar.DAY_OF_MONTH, 5);
		// Fetching through the app's own fetcher makes the expected flights exactly what the list
		// screen would get.
		return FlightsFetcher.getFlights(RuntimeEnvironment.getApplication(), DatesHelper.packDay(day), FlightDirection.DEPARTURE);
	}

	static HomeScreen home() {
		Screens.server();
		// setup carries the activity through create, start and resume, so its loading starts
		// before the test looks at any view.
		return Robolectric.buildActivity(HomeScreen.class).setup().get();
	}

	static List<View> tiles(HomeScreen home) {
		HomeScreenDashboard dashboard = home.findViewById(R.id.home_screen_dashboard);
		List<View> tiles = new ArrayList<>();
		// The dashboard holds rows of tiles. Flattening them row by row gives the order that
		// DashboardItem ordinals index into.
		for (int row = 0; row < dashboard.getChildCount(); row++) {
			ViewGroup rowView = (ViewGroup) dashboard.getChildAt(row);
			for (int i = 0; i < rowView.getChildCount(); i++) tiles.add(rowView.getChildAt(i));
		}
		return tiles;
	}

	private static TextView badge(HomeScreen home, HomeScreenDashboard.DashboardItem item) {
		return tiles(home).get(item.ordinal()).findViewById(R.id.dashboard_badge);
	}

	private static String opened(Activity from) {
		// Takes the next started intent from the shadow's queue and returns its target class name.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachOfTheTwelveTilesAndTheInfoButtonOpenTheirScreens() {
		HomeScreen home = home();
		List<View> tiles = tiles(home);
		// Expected target screens in tile order; the size check below fails if a tile is added or
		// removed.
		Class<?>[] screens = {FlightsListScreen.class, VehiclesTrainsScreen.class, VehiclesBusesScreen.class,
				ParkingScreen.class, RestaurantsListScreen.class, ShoppingListScreen.class, PromotionsScreen.class,
				MapActivity.class, MessagesScreen.class, TaxiAndCarRentalScreen.class, WebViewScreen.class,
				EarlyBirdScreen.class};
		assertEquals(screens.length, tiles.size());

		for (int i = 0; i < screens.length; i++) {
			tiles.get(i).performClick();
			Intent opened = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// The web tile opens WebViewScreen and passes the page to it in the extra_url extra.
			if (screens[i] == WebViewScreen.class) {
				assertEquals("http://mallpaper.no/?branding=iframe", opened.getStringExtra("extra_url"));
			}
		}
		home.findViewById(R.id.home_info).performClick();
		assertEquals(InfoScreen.class.getName(), opened(home));
		Screens.settle(5000);
	}

	@Test
	public void badgesCountNewPromotionsAndAWaitingMessage() throws Exception {
		List<PromotionItem> promotions = served("/feeds/osl/promotions.xml", new PromotionsParser()).getMessages();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Storing the first two served promotions marks them as known, so the badge counts the
		// rest; with five served, for example, it would read 3.
		DBDataManager.updatePromotions(resolver, promotions.subList(0, 2));
		AppPreferences.setUserHasMessage(false);

		HomeScreen home = home();
		TextView promotionsBadge = badge(home, HomeScreenDashboard.DashboardItem.PROMOTIONS);
		TextView messagesBadge = badge(home, HomeScreenDashboard.DashboardItem.MESSAGES);
		// The badge only appears once loading has finished, so the test waits up to 10 seconds for
		// it.
		assertTrue(Screens.idleUntil(() -> promotionsBadge.getVisibility() == View.VISIBLE, 10000));
		assertEquals(String.valueOf(promotions.size() - 2), promotionsBadge.getText().toString());
		assertEquals(View.VISIBLE, messagesBadge.getVisibility());
		assertEquals("1", messagesBadge.getText().toString());
		Screens.settle(5000);
	}

	@Test
	public void myFlightCardShowsTheSavedFlightsRefreshedFromTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<FlightItem> departures = departures();
		FlightItem first = departures.get(0), second = departures.get(1);
		String gate = first.getGate();
		// Storing the first flight with a wrong gate lets the test see the card's refresh restore
		// the server's gate.
		first.setGate("Z9"); // stored out of date
		DBDataManager.saveAsMyFlight(app.getContentResolver(), second);
		// second is saved before first, yet the card shows first, so the order of saving does not
		// decide which flight appears.
		DBDataManager.saveAsMyFlight(app.getContentResolver(), first);

		HomeScreen home = home();
		Toolbar toolbar = home.findViewById(R.id.home_my_flight_toolbar);
		View card = home.findViewById(R.id.home_my_flight_widget);
		TextView number = home.findViewById(R.id.my_flight_company_and_number);
		List<FlightItem> stored = new ArrayList<>();
		// stored is refilled on each check. The card must be visible and the first stored flight
		// must carry the server's gate again within 15 seconds.
		assertTrue(Screens.idleUntil(() -> card.getVisibility() == View.VISIBLE
				&& DBDataManager.getSavedFlights(app.getContentResolver(), stored, 1) == 0 && stored.get(0).getGate().equals(gate), 15000));
		// The title counts both saved flights.
		assertEquals(home.getString(R.string.my_flight_title) + " (2)", toolbar.getTitle().toString());
		assertTrue(number.getText().toString(), number.getText().toString().endsWith(first.getFlightId()));

		// the toolbar's refresh reads the feed again
		first.setGate("Z9");
		DBDataManager.saveAsMyFlight(app.getContentResolver(), first);
		Screens.settle(5000);
		// performIdentifierAction returns true only if an item with that id was found and invoked.
		assertTrue(toolbar.getMenu().performIdentifierAction(R.string.button_refresh, 0));
		assertTrue(Screens.idleUntil(() -> DBDataManager.getSavedFlights(app.getContentResolver(), stored, 1) == 0
				&& stored.get(0).getGate().equals(gate), 10000));

		card.performClick();
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(MyFlightsDetailsScreen.class.getName(), details.getComponent().getClassName());
		// The details screen receives the internal id of the flight shown on the card.
		assertEquals(first.getInternalId(), details.getStringExtra("extra_my_flight_id"));
		assertTrue(toolbar.getMenu().performIdentifierAction(R.string.button_add_your_flight, 0));
		assertEquals(FlightsListScreen.class.getName(), opened(home));
		assertTrue(toolbar.getMenu().performIdentifierAction(R.string.settings_title, 0));
		assertEquals(SettingsScreen.class.getName(), opened(home));
		Screens.settle(5000);
	}

	@Test
	public void aNewerAirportMessageOpensThePopupUntilItIsSeen() throws Exception {
		AirportStatusItem message = served("/feeds/osl/airport-status.xml", new AirportStatusParser()).getMessage();
		AppPreferences.setUserSawAirportMessage(false);
		// Clearing both the seen flag and the last date makes any served message count as new.
		AppPreferences.setAirportMessageLastDate(null);
		home();
		assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
		Dialog popup = ShadowDialog.getLatestDialog();
		// The popup shows the title in upper case for the default locale, and the ingress as its
		// message.
		assertEquals(message.getTitle().toUpperCase(Locale.getDefault()), ((TextView) popup.findViewById(R.id.popupTitle)).getText().toString());
		assertEquals(message.getIngress(), ((TextView) popup.findViewById(R.id.popupMessage)).getText().toString());
		popup.findViewById(R.id.positiveBtn).performClick();
		assertTrue(AppPreferences.isUserSawAirportMessage());
		// Pressing OK records the message's publish date, in milliseconds, as the last one seen.
		assertEquals(message.getPublishDate(), AppPreferences.getAirportMessageLastDate().getTime());
		Screens.settle(5000);
		assertFalse(popup.isShowing());

		// seen: it does not come back
		home();
		Screens.settle(10000);
		// The latest dialog is still the first popup, so no new one opened for a message already
		// seen.
		assertTrue(ShadowDialog.getLatestDialog() == popup);

		// newer than the last one seen, which stays marked seen
		AppPreferences.setAirportMessageLastDate(new Date(message.getPublishDate() - 60_000));
		HomeScreen home = home();
		assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != popup, 10000));

		// the messages tile shows it whole, and marks it seen
		tiles(home).get(HomeScreenDashboard.DashboardItem.MESSAGES.ordinal()).performClick();
		Activity messages = Screens.next(home);
		TextView title = messages.findViewById(R.id.messages_screen_title);
		assertTrue(Screens.idleUntil(() -> title.length() > 0, 10000));
		// The valid-from and valid-to labels are compared as day.month.year in Oslo time.
		SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
		day.setTimeZone(TimeZone.getTimeZone("Europe/Oslo"));
		assertEquals(message.getTitle(), title.getText().toString());
		assertEquals(message.getIngress(), ((TextView) messages.findViewById(R.id.messages_screen_body)).getText().toString());
		assertEquals(day.format(new Date(message.getStartdate())), ((TextView) messages.findViewById(R.id.messages_screen_valid_from)).getText().toString());
		assertEquals(day.format(new Date(message.getEnddate())), ((TextView) messages.findViewById(R.id.messages_screen_valid_to)).getText().toString());
		assertTrue(AppPreferences.isUserSawAirportMessage());
		Screens.settle(5000);
	}

	/** "9:05" */
	private static String osloTime() {
		// The hour has no leading zero and the minute always has two digits, matching the webcam
		// title.
		ZonedDateTime oslo = ZonedDateTime.now(ZoneId.of("Europe/Oslo"));
		return oslo.getHour() + String.format(Locale.US, ":%02d", oslo.getMinute());
	}

	@Test
	public void webcamLoadsWhenOpenedAndRefreshesWhileOpen() {
		HomeScreen home = home();
		SlidingDrawer drawer = home.findViewById(R.id.webcam_slider);
		ImageView image = home.findViewById(R.id.webcam_image);
		TextView title = home.findViewById(R.id.webcam_title);
		// The time is taken before the click and again after loading, so a minute that rolls over
		// during the wait does not fail the check.
		String before = osloTime();
		home.findViewById(R.id.home_webcam_button).performClick();
		assertTrue(Screens.idleUntil(() -> drawer.isOpened() && image.getDrawable() != null, 10000));
		// Drops everything up to the last space, keeping only the time at the end of the title.
		String shownTime = title.getText().toString().replaceAll(".* ", "");
		assertTrue(shownTime, shownTime.equals(before) || shownTime.equals(osloTime()));

		Drawable shown = image.getDrawable();
		// Fifteen seconds of looper time while the drawer is open trigger a refresh, so a
		// different drawable must appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(Screens.idleUntil(() -> image.getDrawable() != null && image.getDrawable() != shown, 10000));
		// Tapping the shadow area closes the drawer, after which refreshes must stop.
		home.findViewById(R.id.webcam_shadow).performClick();
		assertTrue(Screens.idleUntil(() -> !drawer.isOpened(), 5000));
		Drawable last = image.getDrawable();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(image.getDrawable() == last); // a new load would have cleared it at once
		Screens.settle(5000);
	}

	@Test
	public void campaignsSlideAndOpenTheirPages() throws Exception {
		HomeScreen home = home();
		ViewPager pager = home.findViewById(R.id.campaign_view_pager);
		assertTrue(Screens.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0, 10000));
		// the server's WEB campaigns of today: travel tips (opens here), park and fly (opens the browser), ...
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// The pager has moved one page after four seconds of looper time, so it slides on its own
		// while idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, pager.getCurrentItem());

		// Child 0 is the travel tips page, opened in WebViewScreen; child 1 is park and fly,
		// opened as a VIEW intent for the browser.
		pager.getChildAt(0).performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewScreen.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("extra_url").endsWith("/campaign-pages/travel-tips.html"));
		pager.getChildAt(1).performClick();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().endsWith("/campaign-pages/park-and-fly.html"));
		Screens.settle(5000);
	}
}
