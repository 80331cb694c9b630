/*
 * Shows one day's flights in one direction, departures or arrivals, in a searchable list, and lets
 * the user save a flight as their own. On create, the stored direction and today's day are loaded.
 * updateList first fetches statuses if any are missing, then starts a flight task whose listener
 * drives the progress view and the list contents. Tapping the direction or date filter changes
 * mDirection or mDay, rebuilds the labels through updateFilters and reloads. Tapping an eligible
 * flight opens a popup; an OK result in onActivityResult saves the flight at mSelectedPosition and
 * closes the screen.
 */
package no.ixsalio.osl.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.utils.Views;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.entity.FlightStatus;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.backend.statics.DataHolder;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.backend.tasks.GetFlightsList;
import no.ixsalio.osl.backend.tasks.LoadStatusesTask;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.ui.activities.base.BaseActivity;
import no.ixsalio.osl.ui.adapters.FlightsAdapter;
import no.ixsalio.osl.ui.adapters.FlightsFilterDatesAdapter;
import no.ixsalio.osl.ui.fragments.popup.PopupCustomViewFragment;
import no.ixsalio.osl.utilities.AppUtils;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.KeyboardUtils;
import no.ixsalio.osl.utilities.NavHelper;
import no.ixsalio.osl.utilities.PopupItem;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class FlightsListScreen extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code given to the popup fragment so onActivityResult can tell the add-flight
     * confirmation apart; plain alert popups are shown with 0 instead.
     */
    private static final int ADD_FLIGHT_DIALOG_REQUEST = 3511;

    /**
     * One listener instance is shared by every GetFlightsList task this screen starts.
     */
    private final FlightsUpdateListener mFlightsLoadingListener = new FlightsUpdateListener();

    /**
     * Shared Oslo calendar used to pack, unpack and format days; the dates popup adapter receives
     * this same instance. It is set to the current time in onCreate.
     */
    private final Calendar mCalendar = DatesHelper.newOsloCalendar();

    private View mFilterLayout;
    private TextView mDirectionView;
    private TextView mDateView;
    private ListPopupWindow mDatesPopup;
    private FlightsFilterDatesAdapter mDatesPopupAdapter;

    private View mEmptyView;

    private TextView mHeaderDestinationTxt;
    private TextView mHeaderBeltTxt;
    private ListView mListView;
    private FlightsAdapter mFlightsAdapter;
    private View mListViewProgress;

    /**
     * True between the loading listener's showProgress(true) and showProgress(false); it picks the
     * progress view in setUiState and makes the refresh menu item do nothing.
     */
    private boolean mIsLoadingFlights;

    /**
     * The last task started, kept so that a new reload can cancel one still running before
     * replacing it.
     */
    private GetFlightsList mFlightsLoadingTask;

    private MenuItem mSearchMenuItem;

    private FlightDirection mDirection;
    /**
     * Day in the packed form produced by DatesHelper.packDay; 0 means unset and is replaced with
     * today in onCreate.
     */
    private int mDay;

    /**
     * Position of the last tapped flight, read again when the add dialog returns; the list may
     * have changed by then, hence the bounds check in onActivityResult.
     */
    private int mSelectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.flights_screen);
        setTitle(R.string.flights_screen_top_bar_title);
        Toolbar toolbar = Views.find(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBarNonNull().setDisplayHomeAsUpEnabled(true);

        initViews();

        // The direction is restored from preferences, so the screen reopens on whichever direction
        // was last chosen.
        mDirection = AppPreferences.getFlightsListDirection();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        if (mDay == 0) mDay = DatesHelper.packDay(mCalendar);

        // Passing true allows updateList to load missing statuses before the flights.
        updateList(true);

        if (!AppUtils.isNetworkAvailable(this))
            showToast(R.string.no_internet_connection);

        FlurryLogger.log(FlurryLogger.FLIGHTS_SCREEN_OPENED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Labels are rebuilt on each resume; the search hint part is skipped until the menu
        // exists, and onCreateOptionsMenu calls updateFilters again for that.
        updateFilters();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open search and only leaves the screen when search is closed.
        if (mSearchMenuItem != null && MenuItemCompat.isActionViewExpanded(mSearchMenuItem))
            MenuItemCompat.collapseActionView(mSearchMenuItem);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.flights_list, menu);

        // Menu items in this menu use string resource ids as their item ids, which
        // onOptionsItemSelected also switches on. updateFilters runs now because mSearchMenuItem
        // is needed for the query hint.
        mSearchMenuItem = menu.findItem(R.string.button_search);
        updateFilters();
        SearchView search = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter filters its current items in place; no new load is started.
                mFlightsAdapter.setFilter(newText);
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(mSearchMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        onSearchExpanded(true);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        onSearchExpanded(false);
                        return true;
                    }
                });

        // The close button collapses the whole search rather than just clearing the text. Both
        // views are looked up by the support library's ids and are null-checked.
        View closeButton = Views.find(search, R.id.search_close_btn);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuItemCompat.collapseActionView(mSearchMenuItem);
                }
            });
        }

        View text = Views.find(search, R.id.search_src_text);
        if (text != null) {
            // Removes the query field's left and right padding, keeps top and bottom, and applies
            // the custom light font.
            text.setPadding(0, text.getPaddingTop(), 0, text.getPaddingBottom());
            TypefaceUtils.setTypefaces(text, TypefaceUtils.CustomTypeface.FONT_AVINOR_LIGHT);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.string.button_refresh:
                // A refresh while flights are loading is ignored, so two loads are never started
                // from this button.
                if (!mIsLoadingFlights) updateList(true);
                result = true;
                break;

            case R.string.button_add_your_flight:
                NavHelper.openActivity(this, FutureFlightsScreen.class);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ADD_FLIGHT_DIALOG_REQUEST:
                // Only OK from the add-flight popup saves, and only if the stored position still
                // lies inside the current list.
                if (resultCode == RESULT_OK && mSelectedPosition < mFlightsAdapter.getCount()) {
                    FlightItem flight = mFlightsAdapter.getItem(mSelectedPosition);
                    saveFlightAndFinish(flight);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // A click at the position equal to the adapter's count is ignored, since getItem has no
        // flight there.
        if (pos != mFlightsAdapter.getCount()) {
            mSelectedPosition = pos;
            FlightItem flight = mFlightsAdapter.getItem(pos);

            // Checks run in order: an already saved flight, then departed, arrived or cancelled,
            // each showing only a message. Any other status offers the add dialog.
            if (flight.isMyFlight())
                showAlertDialog(R.string.flights_screen_added_2_my_flights_failed);
            else if (flight.getStatus() == FlightStatus.DEPARTED)
                showAlertDialog(R.string.flight_dialog_departed);
            else if (flight.getStatus() == FlightStatus.ARRIVED)
                showAlertDialog(R.string.flight_dialog_arrived);
            else if (flight.getStatus() == FlightStatus.CANCELLED)
                showAlertDialog(R.string.flight_dialog_cancelled);
            else
                showAddFlightDialog(flight);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mDirectionView)
            switchDirection();
        else if (v == mDateView)
            showDatesPopup();
    }

    private void initViews() {
        mFilterLayout = Views.find(this, R.id.flights_screen_filter_layout);
        mDirectionView = Views.find(this, R.id.flights_screen_direction);
        mDirectionView.setOnClickListener(this);
        mDateView = Views.find(this, R.id.flights_screen_date);
        mDateView.setOnClickListener(this);

        initDatesPopup();

        mHeaderDestinationTxt = Views.find(this, R.id.flights_screen_header_Destination_TextView);
        mHeaderBeltTxt = Views.find(this, R.id.flights_screen_header_Belt_TextView);

        mListView = Views.find(this, R.id.listView);
        mListView.setAdapter(mFlightsAdapter = new FlightsAdapter(this));
        mListView.setOnItemClickListener(this);

        mEmptyView = Views.find(this, R.id.flights_no_results);
        mListViewProgress = Views.find(this, R.id.listViewProgress);

        // Collapsing search on keyboard hide if query is empty
        KeyboardUtils.addKeyboardShowListener(findViewById(R.id.content_layout),
                new KeyboardUtils.OnKeyboardShowListener() {
                    @Override
                    public void onKeyboardShow(boolean show) {
                        // mSearchMenuItem is null until the menu is inflated, so the search is
                        // looked up defensively here.
                        SearchView search = mSearchMenuItem == null ? null
                                : (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
                        CharSequence query = search == null ? null : search.getQuery();
                        if (!show && search != null && TextUtils.isEmpty(query))
                            MenuItemCompat.collapseActionView(mSearchMenuItem);
                    }
                });
    }

    private void initDatesPopup() {
        Toolbar toolbar = Views.find(this, R.id.toolbar);
        Context popupContext = toolbar.getContext();
        // The popup uses the toolbar's popup theme when one is set, so it is styled like the
        // toolbar's menus.
        if (toolbar.getPopupTheme() != 0) {
            popupContext = new ContextThemeWrapper(popupContext, toolbar.getPopupTheme());
        }

        mDatesPopup = new ListPopupWindow(popupContext);
        mDatesPopup.setAnchorView(mDateView);
        mDatesPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a date dismisses the popup, stores the packed day, refreshes the labels
                // and reloads with the status check enabled.
                mDatesPopup.dismiss();
                mDay = mDatesPopupAdapter.getItem(position);
                updateFilters();
                updateList(true);
            }
        });
        mDatesPopup.setModal(true);
        mDatesPopup.setWidth(getResources().getDimensionPixelSize(R.dimen.popup_dates_dialog_width));
        mDatesPopup.setAdapter(mDatesPopupAdapter = new FlightsFilterDatesAdapter(mCalendar));
    }

    private void updateFilters() {
        // Any direction other than DEPARTURE is labelled as arrivals.
        int directionId = mDirection == FlightDirection.DEPARTURE
                ? R.string.departures : R.string.arrivals;

        // Setting filters text
        mDirectionView.setText(directionId);
        mDateView.setText(formatDayForFilter());

        // Setting search hint
        if (mSearchMenuItem != null) {
            String direction = getString(directionId).toLowerCase(Locale.getDefault());
            // The hint combines the lowercased direction label with the day phrase from
            // formatDayForSearch.
            String hint = getString(R.string.flights_screen_search, direction, formatDayForSearch());
            SearchView search = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
            search.setQueryHint(hint);
        }

        // Updating list headers
        if (mDirection == FlightDirection.DEPARTURE) {
            mHeaderDestinationTxt.setText(R.string.flights_screen_header_to);
            mHeaderBeltTxt.setText(R.string.flights_screen_header_gate);
        } else {
            mHeaderDestinationTxt.setText(R.string.flights_screen_header_from);
            mHeaderBeltTxt.setText(R.string.flights_screen_header_belt);
        }
    }

    private String formatDayForFilter() {
        // getRelativeDayId returns -1 when the day has no relative name. In that case the weekday
        // is added to the date; otherwise the result reads "<relative name>, <date>".
        int relativeId = DatesHelper.getRelativeDayId(mCalendar, mDay);
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        if (relativeId == -1) flags |= DateUtils.FORMAT_SHOW_WEEKDAY;

        String date = DatesHelper.format(DatesHelper.unpackDay(mCalendar, mDay), flags,
                DatesHelper.OSLO);
        if (relativeId != -1) date = getString(relativeId) + ", " + date;

        return date;
    }

    private String formatDayForSearch() {
        int relativeId = DatesHelper.getRelativeDayId(mCalendar, mDay);
        String title;

        if (relativeId == -1) {
            // Days without a relative name are shown by weekday only, placed inside the "on date"
            // phrase; relative days use their lowercased name.
            int flags = DateUtils.FORMAT_SHOW_WEEKDAY;
            String date = DatesHelper.format(DatesHelper.unpackDay(mCalendar, mDay), flags,
                    DatesHelper.OSLO);
            title = getString(R.string.flights_screen_search_on_date, date);
        } else {
            title = getString(relativeId).toLowerCase(Locale.getDefault());
        }

        return title;
    }

    private void onSearchExpanded(boolean expanded) {
        // The filter bar is hidden while search is expanded and shown again on collapse.
        mFilterLayout.setVisibility(expanded ? View.GONE : View.VISIBLE);
    }

    private void showFlightsLoadingProgress(boolean show) {
        // The flag is stored before setUiState so the view states reflect it.
        mIsLoadingFlights = show;
        setUiState();
    }

    private void setUiState() {
        // While loading, only the progress view shows. When not loading, the empty view shows if
        // the adapter is empty, and the list shows otherwise.
        boolean isEmpty = mFlightsAdapter.isEmpty();

        mListView.setVisibility(isEmpty || mIsLoadingFlights ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(!isEmpty || mIsLoadingFlights ? View.GONE : View.VISIBLE);
        mListViewProgress.setVisibility(!mIsLoadingFlights ? View.GONE : View.VISIBLE);
    }

    private void switchDirection() {
        // Toggles the direction and persists it, then refreshes the labels and reloads.
        mDirection = mDirection == FlightDirection.DEPARTURE
                ? FlightDirection.ARRIVAL : FlightDirection.DEPARTURE;
        AppPreferences.setFlightsListDirection(mDirection);
        updateFilters();
        updateList(true);
    }

    private void showDatesPopup() {
        // The popup's dates are recomputed before every show.
        mDatesPopupAdapter.updateDates();
        mDatesPopup.show();
    }

    private void updateList(boolean loadDescriptions) {
        // With loadDescriptions true and statuses missing, statuses load first, and their listener
        // calls back with false. So at most one status load happens per request, and flights
        // follow on success or on error.
        if (loadDescriptions && DataHolder.getInstance().hasEmptyStatuses()) {
            new LoadStatusesTask(new LoadStatusesUpdateListener()).executeTask();
        } else {
            // The old rows are cleared before the fetch so a previous day or direction is not
            // shown meanwhile.
            mFlightsAdapter.setItemsList(null);
            setUiState();

            if (mFlightsLoadingTask != null) mFlightsLoadingTask.cancel(true);
            mFlightsLoadingTask = new GetFlightsList(mFlightsLoadingListener, mDay, mDirection);
            mFlightsLoadingTask.executeTask();
        }
    }

    /**
     * After filling the list, it scrolls to the last flight before the first one scheduled after
     * now. For scheduled times past, past, future, the loop stops at the third flight with pos 1,
     * so the second row is selected. If the first flight is already in the future, pos stays -1
     * and row 0 is selected.
     */
    private void showFlightsList(List<FlightItem> flights) {
        mFlightsAdapter.setItemsList(flights);
        setUiState();

        if (flights != null && !flights.isEmpty()) {
            long time = System.currentTimeMillis();
            int pos = -1;

            for (FlightItem item : flights) {
                if (item.getScheduleDateTime() > time) break;
                pos++;
            }

            mListView.setSelection(pos == -1 ? 0 : pos);
        }
    }

    /**
     * An informational popup with one button and request code 0, so onActivityResult does nothing
     * for it.
     */
    private void showAlertDialog(int msgId) {
        PopupItem popup = new PopupItem();
        popup.setMessage(msgId);
        popup.setButtonsNumber(1);
        PopupCustomViewFragment.show(this, 0, popup);
    }

    /**
     * Uses ADD_FLIGHT_DIALOG_REQUEST so the positive button reaches onActivityResult and saves the
     * flight.
     */
    private void showAddFlightDialog(FlightItem flight) {
        PopupItem popup = new PopupItem();
        popup.setCustomLayout(R.layout.flights_screen_list_add_flight_dialog);
        fillAddFlightDialog(popup, flight);
        popup.setPositiveBtnTextId(R.string.add2my_flights);
        PopupCustomViewFragment.show(this, ADD_FLIGHT_DIALOG_REQUEST, popup);
    }

    private void fillAddFlightDialog(PopupItem popup, FlightItem flight) {
        // The direction picks which icon is visible; INVISIBLE keeps the other icon's space in the
        // layout. The title field gets the matching departure or arrival label.
        if (flight.getDirection() == FlightDirection.DEPARTURE) {
            popup.putCustomVisibility(R.id.add_flight_item_DepartureIcon_ImageView, View.VISIBLE);
            popup.putCustomVisibility(R.id.add_flight_item_ArrivalIcon_ImageView, View.INVISIBLE);
            popup.putCustomField(R.id.add_flight_item_ArrivalTitle_TextView,
                    getString(R.string.my_flight_departure));
        } else {
            popup.putCustomVisibility(R.id.add_flight_item_DepartureIcon_ImageView, View.INVISIBLE);
            popup.putCustomVisibility(R.id.add_flight_item_ArrivalIcon_ImageView, View.VISIBLE);
            popup.putCustomField(R.id.add_flight_item_ArrivalTitle_TextView,
                    getString(R.string.my_flight_arrival));
        }

        popup.putCustomField(R.id.add_flight_item_flight_Title_TextView, flight.getAirportName());
        popup.putCustomField(R.id.add_flight_item_AirCompanyName_TextView, flight.getAirlineName());
        popup.putCustomField(R.id.add_flight_item_flight_Number_TextView, flight.getFlightId());
        // Shown as the schedule time followed by the schedule date, separated by a comma.
        String dateText = flight.getScheduleTime() + ", " + flight.getScheduleDate();
        popup.putCustomField(R.id.add_flight_item_ArrivalDate_TextView, dateText);
    }

    /**
     * Stores the flight through the content resolver, logs the event with its direction, then
     * closes this screen.
     */
    private void saveFlightAndFinish(FlightItem flight) {
        DBDataManager.saveAsMyFlight(getContentResolver(), flight);
        FlurryLogger.log(FlurryLogger.MY_FLIGHT_ADDED, FlurryLogger.P_DIRECTION,
                flight.getDirection() == FlightDirection.DEPARTURE ? FlurryLogger.V_DEPARTURE : FlurryLogger.V_ARRIVAL);
        finish();
    }

    /**
     * Success and error both continue with updateList(false), so flights still load when statuses
     * fail. The false argument prevents another status load.
     */
    private class LoadStatusesUpdateListener extends AbstractUpdateListener<Void> {

        public LoadStatusesUpdateListener() {
            super(FlightsListScreen.this, null);
        }

        @Override
        public void updateData(Void returnedItem) {
            updateList(false);
        }

        @Override
        public void errorHandle(Integer resultCode) {
            super.errorHandle(resultCode);
            updateList(false);
        }
    }

    /**
     * Connects the flight task to this screen: showProgress sets mIsLoadingFlights and the view
     * visibility, and updateListData passes the flights to showFlightsList.
     */
    public class FlightsUpdateListener extends AbstractUpdateListener<FlightItem> {
        public FlightsUpdateListener() {
            super(FlightsListScreen.this, null);
            useList = true;
        }

        @Override
        public void showProgress(boolean show) {
            showFlightsLoadingProgress(show);
        }

        @Override
        public void updateListData(List<FlightItem> flights) {
            showFlightsList(flights);
        }
    }
}
