/*
 * Drives the airport home screen. Each resume reloads saved flights, subscribes to the security
 * waiting time, fetches the airport status message and refreshes weather, campaigns and WiFi
 * state, and each pause unsubscribes, stops the webcam and campaign timers and cancels the pending
 * promotions request. Results come back through three inner listener classes and a loader
 * listener, which write into the activity's views and flags. The "my flight" toolbar, progress
 * bar, add button and widget are rebuilt from myFlightCount, isMyFlightLoaded and
 * isMyFlightRefreshing by updateMyFlightState, so every change to those fields is followed by that
 * call. The status fetch chains into the promotions badge fetch, and onActivityResult records an
 * acknowledged status popup using currentPubDate.
 */
package no.ixsalio.osl.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPresenter;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.alexvasilkov.android.commons.utils.Views;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.AirportStatusItem;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.entity.PromotionItem;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.backend.parsers.AirportStatusParser;
import no.ixsalio.osl.backend.parsers.PromotionsParser;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.backend.statics.StaticData;
import no.ixsalio.osl.backend.tasks.GetXMLObject;
import no.ixsalio.osl.backend.tasks.LoadMyFlightsAndUpdate;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.domain.Campaign;
import no.ixsalio.osl.tasks.BaseLoader;
import no.ixsalio.osl.tasks.LoadCampaignsTask;
import no.ixsalio.osl.tasks.SecurityWaitingTimeLoader;
import no.ixsalio.osl.ui.activities.base.BaseActivity;
import no.ixsalio.osl.ui.adapters.CampaignsAdapter;
import no.ixsalio.osl.ui.fragments.popup.PopupCustomViewFragment;
import no.ixsalio.osl.ui.widgets.HomeScreenDashboard;
import no.ixsalio.osl.ui.widgets.ImageViewWebCam;
import no.ixsalio.osl.ui.widgets.MyFlightWidget;
import no.ixsalio.osl.ui.widgets.ViewPagerSlider;
import no.ixsalio.osl.ui.widgets.WeatherWidget;
import no.ixsalio.osl.utilities.AirportWiFiHelper;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.NavHelper;
import no.ixsalio.osl.utilities.PermissionUtils;
import no.ixsalio.osl.utilities.PopupItem;
import no.ixsalio.osl.utilities.SpannableBuilder;
import no.ixsalio.osl.utilities.TypefaceUtils;
import no.ixsalio.osl.ws.ServerSetting;

/**
 * Acts as the click listener for the header, webcam and flight views, as the menu listener for the
 * flight toolbar, and as the receiver of WiFi state callbacks started by AirportWiFiHelper.check.
 */
public class HomeScreen extends BaseActivity implements
		View.OnClickListener,
		Toolbar.OnMenuItemClickListener, AirportWiFiHelper.AirportWifiStateListener {

	/**
	 * Request code passed to PopupCustomViewFragment.show; onActivityResult matches it to record
	 * that the user acknowledged the status message.
	 */
	private static final int AIRPORT_STATUS_DIALOG_REQUEST = 8371;

	/**
	 * ViewPagerSlider advances the campaign pager every 4 seconds with a 1 second page animation.
	 */
	private static final long CAMPAIGNS_SLIDER_INTERVAL = 4_000L;
	private static final long PAGER_ANIMATION_DURATION = 1_000L;

	private Toolbar myFlightToolbar;
	private HomeScreenDashboard dashboardView;
	private View myFlightAddBig;
	private View myFlightsProgress;
	private TextView waitingTimeTxt;
	private WeatherWidget weatherWidget;
	private ViewPager campaignsPager;
	private ViewPagerSlider campaignsSlider;
	private MyFlightWidget myFlightWidget;
	private ImageViewWebCam webCamImg;
	private TextView webCamSliderTitle;
	private SlidingDrawer webCamSlider;
	private View webCamSliderShadow;
	private View airportWifiIcon;

	/**
	 * Created with the activity on the main thread, so the posted webcam refresh runs on the UI
	 * thread and can touch views.
	 */
	private final Handler handler = new Handler();
	private Animation fromFadeAnimation;
	private Animation toFadeAnimation;

	/**
	 * Shown in the toolbar title; set only through updateMyFlight.
	 */
	private int myFlightCount;
	/**
	 * True while a status or flight request reports progress; it swaps the refresh icon for the
	 * progress bar.
	 */
	private boolean isMyFlightRefreshing;
	private boolean isMyFlightLoaded;
	/**
	 * Kept only so onPause can cancel the promotions request; the other requests started in
	 * onResume are not cancelled here.
	 */
	private AsyncTask<String, Void, Integer> getPromotionsBadgeTask;
	private UpdatePromotionsBadgeListener updatePromotionsBadgeListener;
	private AirportStatusListener airportStatusListener;
	private PromotionsParser promotionsParser;
	private AirportStatusParser airportStatusParser;
	private UpdateStatusListener updateStatusListener;
	/**
	 * False during the first onResume, so the first-run popup shown by initViews stays up once;
	 * every later resume hides it.
	 */
	private boolean isResumedOnce;
	/**
	 * Network callbacks can arrive after onDestroy, so the status listener checks this before
	 * starting follow-up requests or showing a popup.
	 */
	private boolean isDestroyed;
	/**
	 * Non-null only while the first-run popup is showing; hideNotificationsPopup clears it so the
	 * fade runs at most once.
	 */
	private View notificationsPopup;
	/**
	 * Publish time in milliseconds of the latest status message; onActivityResult stores it as the
	 * last acknowledged date.
	 */
	private long currentPubDate;
	/**
	 * Limits the status popup to one showing per activity instance, although every onResume
	 * fetches the status again.
	 */
	private boolean airportStatusPopupShowed;

	/**
	 * Subscribed in onResume and unsubscribed in onPause; the code argument is ignored and only
	 * the waiting time text is shown.
	 */
	private final BaseLoader.SimpleLoaderListener<String> waitingTimeListener = new BaseLoader.SimpleLoaderListener<String>() {
		@Override
		public void onLoaded(String code, String waitingTime) {
			onWaitingTimeLoaded(waitingTime);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);

		TypefaceUtils.setTypefaces(this);

		// Must run first: updateWebCamImage uses webCamImg, and the listener constructors below
		// pass myFlightsProgress to their base class, and initViews assigns both. The parsers and
		// listeners are built once and reused by every resume.
		initViews();
		updateWebCamImage();
		promotionsParser = new PromotionsParser();
		airportStatusParser = new AirportStatusParser();
		updatePromotionsBadgeListener = new UpdatePromotionsBadgeListener();
		airportStatusListener = new AirportStatusListener();
		updateStatusListener = new UpdateStatusListener();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open webcam drawer first; only with the drawer closed does it finish the
		// activity.
		if (webCamSlider.isOpened()) {
			webCamSlider.animateClose();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Everything below is refetched on each resume, so returning from another screen shows
		// fresh flights, status, badges, weather and campaigns.
		getMyFlights();
		SecurityWaitingTimeLoader.get().subscribe(waitingTimeListener);
		if (weatherWidget != null) weatherWidget.resume();
		if (myFlightWidget != null) myFlightWidget.resume();

		new GetXMLObject<>(airportStatusParser, airportStatusListener)
				.executeTask(getString(R.string.home_screen_airport_status_update_url));
		showMessageBadgeIfNeeded();
		updateWeather();
		updateCampaigns();
		checkAirportWiFi();
		// onPause stopped the webcam refresh; it goes on while the drawer is open.
		if (webCamSlider.isOpened()) {
			handler.post(updateWebCamTask);
		}

		// Skipped on the first resume so the popup opened in initViews is seen at least once.
		if (isResumedOnce) {
			hideNotificationsPopup();
		}

		isResumedOnce = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the webcam refresh chain so no image loads while the screen is not visible.
		handler.removeCallbacks(updateWebCamTask);
		SecurityWaitingTimeLoader.get().unsubscribe(waitingTimeListener);
		if (weatherWidget != null) weatherWidget.pause();
		if (myFlightWidget != null) myFlightWidget.pause();
		if(getPromotionsBadgeTask!=null)getPromotionsBadgeTask.cancel(true);
		campaignsSlider.stop();
	}

	@Override
	protected void onDestroy() {
		// Set before the superclass call so listeners that fire later already see the activity as
		// destroyed.
		isDestroyed = true;
		super.onDestroy();
	}

	private void getMyFlights() {
		// When the database check returns VALUE_DOESNT_EXIST the empty state is shown at once with
		// no request; otherwise LoadMyFlightsAndUpdate reports back through updateStatusListener.
		if (DBDataManager.getSavedFlights(getContentResolver(), null, 2) == StaticData.VALUE_DOESNT_EXIST) {
			updateMyFlight(null, 0);
		} else {
			new LoadMyFlightsAndUpdate(updateStatusListener).executeTask();
		}
	}

	/**
	 * This task reposts itself every 15 seconds. onPause and the drawer close listener remove it,
	 * which is the only way the chain ends; onResume starts it again while the drawer is open.
	 */
	private final Runnable updateWebCamTask = new Runnable() {
		@Override
		public void run() {
			setWebCamUpdateTime();
			updateWebCamImage();
			handler.postDelayed(this, AppConstants.H_S_WEBCAM_UPDATE_TIME);
		}
	};

	private final SlidingDrawer.OnDrawerCloseListener sliderCloseListener =
			new SlidingDrawer.OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
					// Stops the periodic refresh whenever the drawer closes, whether by Back, the
					// shadow, the button or a drag.
					handler.removeCallbacks(updateWebCamTask);
					// Hiding shadow with a fade-out animation
					webCamSliderShadow.setVisibility(View.INVISIBLE);
					webCamSliderShadow.setClickable(false);
					webCamSliderShadow.startAnimation(toFadeAnimation);
				}
			};

	private final SlidingDrawer.OnDrawerOpenListener sliderOpenListener =
			new SlidingDrawer.OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
					FlurryLogger.log(FlurryLogger.WEB_CAMERA_SCREEN_OPENED);
					// Removing before posting keeps a single pending refresh even if the open
					// callback fires twice; the image is refreshed right away below, and the
					// delayed post handles the next one.
					handler.removeCallbacks(updateWebCamTask);
					handler.postDelayed(updateWebCamTask, AppConstants.H_S_WEBCAM_UPDATE_TIME);

					// Showing shadow, it will be animated with a fade-in
					webCamSliderShadow.setVisibility(View.VISIBLE);
					// The visible shadow takes clicks, and onClick closes the drawer on them.
					webCamSliderShadow.setClickable(true);

					setWebCamUpdateTime();
					updateWebCamImage();
					webCamSliderShadow.startAnimation(fromFadeAnimation);
				}
			};

	private void setWebCamUpdateTime() {
		Calendar calendar = DatesHelper.newOsloCalendar();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Only minutes are zero-padded: 9 h 5 min gives "9:05", 14 h 30 min gives "14:30".
		String formattedTime = hour + (minute < 10 ? ":0" : ":") + minute;

		SpannableBuilder title = new SpannableBuilder(HomeScreen.this);
		title.append(getString(R.string.home_screen_slider_title) + " ", TypefaceUtils.CustomTypeface.FONT_AVINOR_LIGHT);
		title.append(formattedTime, TypefaceUtils.CustomTypeface.FONT_AVINOR_MEDIUM, ContextCompat.getColor(this, R.color.default_highlight_1));
		webCamSliderTitle.setText(title);
	}

	private void updateWebCamImage() {
		// Disk and memory caches are both bypassed so each call fetches a new frame instead of
		// reusing the last one; the crossfade hides the swap.
		Glide.with(webCamImg).load(ServerSetting.url("https://webcam-service.example/internalservice-1.0/webcams/OSL/0"))
				.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
				).apply(RequestOptions.skipMemoryCacheOf(true)).transition(DrawableTransitionOptions.withCrossFade()).into(webCamImg);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.home_info:
				NavHelper.openActivity(this, InfoScreen.class);
				break;

			case R.id.home_my_flight_widget:
				// The tag holds the internal id of the flight last given to updateMyFlight; the
				// widget is only visible once a flight is loaded.
				String internalId = (String) view.getTag();
				Intent intent = new Intent(this, MyFlightsDetailsScreen.class);
				intent.putExtra(MyFlightsDetailsScreen.EXTRA_MY_FLIGHT_INTERNAL_ID, internalId);
				NavHelper.openActivity(this, intent);
				break;

			case R.id.home_my_flights_add_big:
				NavHelper.openActivity(this, FlightsListScreen.class);
				break;

			case R.id.home_webcam_button:
				// Toggling only moves the drawer; the open and close listeners start and stop the
				// refresh timer.
				webCamSlider.animateToggle();
				break;

			case R.id.webcam_shadow:
				webCamSlider.animateClose();
				break;

			case R.id.home_wifi:
				NavHelper.openActivity(this, AirportWiFiHelpScreen.class);
				break;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			// Menu items are added with string resource ids as their item ids, so these cases
			// match R.string values.
			case R.string.button_refresh:
				getMyFlights();
				return true;

			case R.string.button_add_your_flight:
				NavHelper.openActivity(this, FlightsListScreen.class);
				return true;

			case R.string.settings_title:
				NavHelper.openActivity(this, SettingsScreen.class);
				return true;

			default: return false;
		}
	}

	// region ------------------------ Airport WiFi ------------------------

	/**
	 * Updates the airport WiFi help icon depending on the airport WiFi state
	 */
	@Override
	public void onAirportWifiStateChanged(final AirportWiFiHelper.State state) {
		boolean isVisible = state == AirportWiFiHelper.State.AVAILABLE || state == AirportWiFiHelper.State.CONNECTED_NO_ACCESS;
		airportWifiIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);

		airportWifiIcon.setVisibility(View.GONE); // Icon is always hidden for now
	}

	// endregion --------------------- Airport WiFi --------------------


	public void updateMyFlight(FlightItem myFlight, final int myFlightCount) {
		// A null flight leaves the widget holding its previous item, but updateMyFlightState hides
		// it because isMyFlightLoaded becomes false.
		this.isMyFlightLoaded = myFlight != null;

		if (myFlight != null) {
			myFlightWidget.setFlightItem(myFlight);
			myFlightWidget.setTag(myFlight.getInternalId());
		}

		this.myFlightCount = myFlightCount;

		updateMyFlightState();
	}

	private void initViews() {
		this.weatherWidget = Views.find(this, R.id.home_weather);

		this.airportWifiIcon = Views.find(this, R.id.home_wifi);
		this.airportWifiIcon.setOnClickListener(this);

		Views.find(this, R.id.home_info).setOnClickListener(this);

		this.campaignsPager = Views.find(this, R.id.campaign_view_pager);
		this.campaignsSlider = new ViewPagerSlider(campaignsPager, CAMPAIGNS_SLIDER_INTERVAL, PAGER_ANIMATION_DURATION);
		this.campaignsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Auto-sliding pauses while the user drags or the page settles and resumes when
				// idle, but only with two or more pages; a single campaign keeps it stopped.
				if (state != ViewPager.SCROLL_STATE_IDLE || campaignsPager.getAdapter().getCount() <= 1) {
					campaignsSlider.stop();
				} else {
					campaignsSlider.start();
				}
			}
		});

		this.dashboardView = Views.find(this, R.id.home_screen_dashboard);

		this.myFlightToolbar = Views.find(this, R.id.home_my_flight_toolbar);
		myFlightToolbar.setOnMenuItemClickListener(this);
		myFlightToolbar.setMenuCallbacks(new MenuPresenter.Callback() {
			@Override
			public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {}

			@Override
			public boolean onOpenSubMenu(MenuBuilder subMenu) {
				// Opening the overflow submenu counts as seeing the first-run popup, so it is
				// faded out.
				hideNotificationsPopup();
				return false;
			}
		}, null);

		this.myFlightsProgress = Views.find(this, R.id.home_my_flights_progress);
		this.myFlightAddBig = Views.find(this, R.id.home_my_flights_add_big);
		this.myFlightAddBig.setOnClickListener(this);
		this.myFlightWidget = Views.find(this, R.id.home_my_flight_widget);
		this.myFlightWidget.setOnClickListener(this);
		// Applies the initial state, with count 0 and both flags false: add button shown, flight
		// widget hidden, only settings in the menu.
		this.updateMyFlightState();

		this.waitingTimeTxt = Views.find(this, R.id.home_waiting_time);

		Views.find(this, R.id.home_webcam_button).setOnClickListener(this);
		this.webCamSliderTitle = Views.find(this, R.id.webcam_title);
		this.webCamSlider = Views.find(this, R.id.webcam_slider);
		this.webCamSlider.setOnDrawerCloseListener(sliderCloseListener);
		this.webCamSlider.setOnDrawerOpenListener(sliderOpenListener);
		this.webCamSliderShadow = Views.find(this, R.id.webcam_shadow);
		this.webCamSliderShadow.setOnClickListener(this);
		this.webCamImg = Views.find(this, R.id.webcam_image);
		this.webCamImg.setSliderView(webCamSlider);

		// The preference is set as soon as the popup is shown, so it appears on one launch only.
		if (!AppPreferences.isMyFlightNotificationsPopupShown()) {
			notificationsPopup = Views.find(this, R.id.my_flights_options_popup);
			notificationsPopup.setVisibility(View.VISIBLE);
			AppPreferences.setMyFlightNotificationsPopupShown(true);
		}

		fromFadeAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_in);
		// Fade durations come from constants, overriding those in the animation resources.
		fromFadeAnimation.setDuration(AppConstants.H_S_FADE_ANIM_TIME);
		toFadeAnimation = AnimationUtils.loadAnimation(this,
				R.anim.fade_out);
		toFadeAnimation.setDuration(AppConstants.H_S_BACK_FADE_ANIM_TIME);

	}

	private void hideNotificationsPopup() {
		if (notificationsPopup != null) {
			// Only alpha is animated; the view stays VISIBLE but transparent.
			notificationsPopup.animate().alpha(0F);
			notificationsPopup = null;
		}
	}

	private void updateMyFlightState() {
		myFlightToolbar.setTitle(buildToolbarTitle(getString(R.string.my_flight_title), myFlightCount));

		Menu menu = myFlightToolbar.getMenu();
		// The menu is rebuilt from scratch on each call. With loaded and refreshing both true it
		// holds add and settings, and the progress bar stands where the refresh icon was.
		menu.clear();
		if (isMyFlightLoaded && !isMyFlightRefreshing)
			addMenuItem(menu, R.string.button_refresh, R.drawable.ic_refresh);
		if (isMyFlightLoaded)
			addMenuItem(menu, R.string.button_add_your_flight, R.drawable.ic_add);
		MenuItem item = menu.add(Menu.NONE, R.string.settings_title, Menu.NONE, R.string.settings_title);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);

		myFlightsProgress.setVisibility(isMyFlightLoaded && isMyFlightRefreshing ? View.VISIBLE : View.INVISIBLE);
		myFlightAddBig.setVisibility(isMyFlightLoaded ? View.GONE : View.VISIBLE);
		myFlightWidget.setVisibility(isMyFlightLoaded ? View.VISIBLE : View.GONE);
	}

	private void addMenuItem(Menu menu, @StringRes int id, @DrawableRes int icon) {
		// The string resource id is used both as item id and as title, which onMenuItemClick
		// relies on.
		MenuItem item = menu.add(Menu.NONE, id, Menu.NONE, id);
		item.setIcon(icon);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	private void showMyFlightProgress(boolean show) {
		this.isMyFlightRefreshing = show;
		updateMyFlightState();
	}

	/**
	 * Receives the promotions list; DBDataManager.checkPromotions compares it with stored data and
	 * returns the count shown on the dashboard badge. showProgress does nothing, so the badge
	 * fetch never shows the flight progress bar.
	 */
	private class UpdatePromotionsBadgeListener extends AbstractUpdateListener<PromotionItem> {

		public UpdatePromotionsBadgeListener() {
			super(HomeScreen.this, myFlightsProgress);
			useList = true;
		}

		@Override
		public void showProgress(boolean show) {}

		@Override
		public void updateListData(List<PromotionItem> listObjects) {
			int badgeCount = DBDataManager.checkPromotions(getContentResolver(), listObjects);
			dashboardView.setBadgeCount(HomeScreenDashboard.DashboardItem.PROMOTIONS, badgeCount);
		}
	}

	/**
	 * Handles the airport status message; its progress drives the flight toolbar's progress bar
	 * through showMyFlightProgress.
	 */
	private class AirportStatusListener extends AbstractUpdateListener<AirportStatusItem> {

		public AirportStatusListener() {
			super(HomeScreen.this, myFlightsProgress);
		}

		@Override
		public void showProgress(boolean show) {
			showMyFlightProgress(show);
		}

		@Override
		public void updateData(AirportStatusItem airportMessage) {

			super.updateData(airportMessage);
			if (!isDestroyed) {
				updatePromotionsBadge();
				boolean hasMessage = airportMessage.getPublishDate()!=0; // Publish date 0 means that there is no message and empty result
				AppPreferences.setUserHasMessage(hasMessage);
				showMessageBadgeIfNeeded();

				if (hasMessage) {
					// Kept so onActivityResult can store this exact date once the popup is
					// dismissed.
					currentPubDate = airportMessage.getPublishDate();
					Date lastUpdateUserHasSaw = AppPreferences.getAirportMessageLastDate();

					// The popup appears only for a message newer than the last acknowledged date,
					// or when no date is stored yet. It also needs a cleared "saw" flag and must
					// not have been shown already by this activity instance. The flag that the
					// last acknowledgement set does not hold for a newer message.
					if (lastUpdateUserHasSaw == null || currentPubDate > lastUpdateUserHasSaw.getTime())
					{
						// A newer message than the stored one clears the saw flag so it can pop
						// up; with no stored date the flag is left as is.
						if (lastUpdateUserHasSaw != null) AppPreferences.setUserSawAirportMessage(false);
						if (!airportStatusPopupShowed && !AppPreferences.isUserSawAirportMessage()) {
							PopupItem popupInfo = new PopupItem();
							popupInfo.setTitle(airportMessage.getTitle());
							popupInfo.setMessage(airportMessage.getIngress());
							popupInfo.setButtonsNumber(1);
							PopupCustomViewFragment.show(HomeScreen.this, AIRPORT_STATUS_DIALOG_REQUEST, popupInfo);
							airportStatusPopupShowed = true;
							AppPreferences.setUserSawAirportMessage(false);
						}
					}
				}
			}
		}

		@Override
		public void errorHandle(Integer error) {
			super.errorHandle(error);
			// The promotions badge refresh runs after the status request, whether that request
			// succeeds or fails, unless the activity is destroyed.
			if (!isDestroyed) {
				updatePromotionsBadge();
			}
		}
	}

	/**
	 * Receives the user's flights and shows the first one with the total count; three flights give
	 * the first one and a count of 3.
	 */
	private class UpdateStatusListener extends AbstractUpdateListener<FlightItem> {

		public UpdateStatusListener() {
			super(HomeScreen.this, myFlightsProgress);
			useList = true;
		}

		@Override
		public void showProgress(boolean show) {
			showMyFlightProgress(show);
		}

		@Override
		public void updateListData(final List<FlightItem> flights) {
			if (flights.size() == 0) {
				updateMyFlight(null, 0);
			} else {
				updateMyFlight(flights.get(0), flights.size());
			}
		}

		@Override
		public void errorHandle(Integer error) {
			super.errorHandle(error);
			// On failure, VALUE_DOESNT_EXIST means no saved flights; any other error falls back to
			// flights read from the database, sorted by their natural order, first one shown.
			if (error == StaticData.VALUE_DOESNT_EXIST) {
				updateMyFlight(null, 0);
				return;
			}

			List<FlightItem> myFlightsList = new ArrayList<>();
			DBDataManager.getSavedFlights(getContentResolver(), myFlightsList, 0);
			if (!myFlightsList.isEmpty()) {
				Collections.sort(myFlightsList);
				updateMyFlight(myFlightsList.get(0), myFlightsList.size());
			} else {
				updateMyFlight(null, 0);
			}
		}
	}

	private void updatePromotionsBadge() {
		// Each call replaces the stored task, so onPause can cancel only the most recent
		// promotions request.
		this.getPromotionsBadgeTask = new GetXMLObject<>(promotionsParser, updatePromotionsBadgeListener)
				.executeTask(getString(R.string.promotions_screen_url));
	}

	private void updateWeather() {
		weatherWidget.updateWeather(AppConstants.AIRPORT_CODE);
	}

	// region ------------------------ Campaigns ------------------------

	private void updateCampaigns() {
		LoadCampaignsTask.load(this, new LoadCampaignsTask.OnCampaignsLoadedListener() {
			@Override
			public void onCampaignsLoaded(List<Campaign> campaigns) {
				setCampaigns(campaigns);
			}
		});
	}

	private void setCampaigns(List<Campaign> campaigns) {
		int position = campaignsPager.getCurrentItem();
		campaignsPager.setAdapter(new CampaignsAdapter(campaigns));
		// A null or empty list hides the pager with INVISIBLE, keeping its layout space.
		int count = campaigns == null ? 0 : campaigns.size();
		campaignsPager.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);

		campaignsPager.setCurrentItem(position, false); // Remembering user scroll position

		// Auto-sliding needs at least two campaigns to have somewhere to move.
		if (count > 1) {
			campaignsSlider.start();
		} else {
			campaignsSlider.stop();
		}
	}

	// endregion --------------------- Campaigns --------------------


	private void onWaitingTimeLoaded(String waitingTime) {
		int highlightColor = ContextCompat.getColor(this, R.color.default_highlight_1);
		SpannableBuilder title = new SpannableBuilder(this);

		// Builds "<label>: <time>" with only the time in the medium font and highlight colour.
		title.append(getString(R.string.waiting_time_at_security)).append(": ");
		title.append(waitingTime, TypefaceUtils.CustomTypeface.FONT_AVINOR_MEDIUM, highlightColor);
		waitingTimeTxt.setText(title);
	}

	private void showMessageBadgeIfNeeded() {
		// Shows 1 or 0 from the preference set by the status listener, so the last known state
		// appears before the fresh status arrives.
		dashboardView.setBadgeCount(HomeScreenDashboard.DashboardItem.MESSAGES, AppPreferences.isUserHasMessage() ? 1 : 0);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case AIRPORT_STATUS_DIALOG_REQUEST:
				// Recorded whatever the result code: the saw flag is set and the date becomes
				// currentPubDate, so the same message will not pop up again, while one with a
				// later publish date will.
				AppPreferences.setUserSawAirportMessage(true);
				AppPreferences.setAirportMessageLastDate(new Date(currentPubDate));
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}


	// region ------------------- Location permission -------------------

	@Override
	public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case PermissionUtils.LOCATION_PERMISSION_REQUEST_CODE:
				// Runs the WiFi check again after the location permission answer; if it was
				// denied, checkAirportWiFi hides the icon.
				checkAirportWiFi();
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@SuppressLint("MissingPermission")
	private void checkAirportWiFi() {
		// AirportWiFiHelper.check is called only with location permission; without it the icon is
		// hidden and no state callback comes.
		if (PermissionUtils.hasLocationPermission(this)) {
			AirportWiFiHelper.check(this, this);
		}else{
			airportWifiIcon.setVisibility(View.GONE);
		}
	}

}
