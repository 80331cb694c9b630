package no.ixsalio.osl.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.VehicleItem;
import no.ixsalio.osl.backend.entity.VehicleRequest;
import no.ixsalio.osl.backend.entity.VehicleSearchByNameRequest;
import no.ixsalio.osl.backend.entity.VehicleStation;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.backend.tasks.GetVehiclesStationNames;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.ui.adapters.StationNamesListAdapter;
import no.ixsalio.osl.ui.adapters.VehiclesEndlessLoadAdapter;
import no.ixsalio.osl.ui.fragments.popup.PopupCustomViewFragment;
import no.ixsalio.osl.ui.widgets.Switch;
import no.ixsalio.osl.utilities.PopupItem;
import no.ixsalio.osl.utilities.TypefaceUtils;

/**
 * The screen used for getting vehicle data from the backend and showing it in a listview.
 * The screen requires a station name (for searching) as well as a date and direction.
 */
public abstract class VehiclesBaseScreen extends OslActivity implements View.OnFocusChangeListener,
                                                                        AdapterView.OnItemClickListener {
    private static final int DEVIATION_DIALOG_REQUEST = 1;

    /**
     * Holds "" until a saved search is restored or a station is picked from the list.
     */
    private String searchedStationName = "";

    // Station name searching vars
    private EditText stationEditTxt;
    private SearchHandler searchHandler;
    /**
     * Set only while the field text is changed in code, so the text watcher does not start a
     * search.
     */
    private boolean skipSearchByName;
    /**
     * Backs the station list in search mode; onItemClick indexes into it by position.
     */
    private List<VehicleStation> stationNames;

    // Vehicle list screen widgets
    private RadioGroup directionsBar;
    private RadioGroup dayBar;
    private TextView noResultsTxt;
    private ListView listView;
    private Switch airportExpressSwitch;
    private LinearLayout listHeader;
    private View airportExpressSwitchLayout;

    // Request vars
    private VehicleSearchByNameRequest searchNameRequestItem;
    private VehicleRequest vehicleRequest;
    /**
     * True while a station name is being typed. The list then shows stations, the vehicle controls
     * are hidden and reloadVehiclesList does nothing.
     */
    private boolean searchMode;
    private VehicleStation searchedStation;
    private SearchByNameListener nameSearchListener;
    private VehicleListUpdateListener vehicleListUpdateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vehicles_list_screen);
        TypefaceUtils.setTypefaces(this);

        showBackButton();
        setActionBarImageButton(R.drawable.ic_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadVehiclesList();
            }
        });

        initWidgets();
        // Must run after initWidgets, because the initial request state is read from the widgets'
        // checked states.
        initRequests();

        // Restore last search if there was one
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Keys come from the subclass, so bus and train searches are saved separately. A restore
        // needs both the flag and the district key. A missing id reads as 0, which
        // reloadVehiclesList treats as no station.
        if (prefs.getBoolean(getKey4SearchFlag(), false)
                && prefs.contains(getKey4SearchDistrict())) {
            searchedStationName = prefs.getString(getKey4SearchName(), "");
            // Goes through setStationSearchName so that restoring the text does not enter search
            // mode.
            setStationSearchName(searchedStationName);

            int id = prefs.getInt(getKey4SearchId(), 0);
            vehicleRequest.setStationID(id);

            searchedStation = new VehicleStation();
            searchedStation.setName(searchedStationName);
            searchedStation.setId(id);
            searchedStation.setDistrict(prefs.getString(getKey4SearchDistrict(), ""));

            reloadVehiclesList();
        }
    }

    /**
     * Initialize all widgets.
     */
    private void initWidgets() {
        // Setting up station search input field
        stationEditTxt = (EditText) findViewById(R.id.vehicle_station_search);

        // Setting up airport express only switch
        airportExpressSwitchLayout = findViewById(R.id.vehicle_is_airport_express_layout);
        airportExpressSwitch = (Switch) findViewById(R.id.vehicle_is_airport_express);
        airportExpressSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleAirportExpressOnlyMode(isChecked);
            }
        });

        // Setting up the station direction switch between "from oslo lufthavn" and "to oslo lufthavn".
        directionsBar = (RadioGroup) findViewById(R.id.vehicle_directions_layout);
        directionsBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                vehicleRequest.setToOSL(checkedId == R.id.vehicle_direction_to_osl);
                reloadVehiclesList();
            }
        });
        RadioButton toOSLButton = (RadioButton) findViewById(R.id.vehicle_direction_to_osl);
        RadioButton fromOSLButton = (RadioButton) findViewById(R.id.vehicle_direction_from_osl);
        setUpDircetionButtons(toOSLButton, fromOSLButton);

        // Setting up the list with the result of the station query.
        listHeader = (LinearLayout) findViewById(R.id.vehicle_list_header);
        noResultsTxt = (TextView) findViewById(R.id.vehicle_no_results);
        TextView headerType = (TextView) findViewById(R.id.vehicle_header_type);
        TextView airportExpressSwitchLabel = (TextView) findViewById(R.id.vehicle_is_airport_express_label);

        setUpTextViews(airportExpressSwitchLabel, headerType, noResultsTxt);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setOnFocusChangeListener(this);
        initListViewAnimation(listView);

        // Setting up the day switch menu between "today" and "tomorrow".
        dayBar = (RadioGroup) findViewById(R.id.vehicle_days_layout);
        dayBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                vehicleRequest.setToday(checkedId == R.id.vehicle_today_button);
                reloadVehiclesList();
            }
        });
    }

    /**
     * Setting up the listview animation (for sliding in list items).
     * @param listView The listview to animate
     */
    private void initListViewAnimation(ListView listView) {
        // Each item fades in over 50 ms while sliding down from one own height above over 100 ms.
        // The set lasts 100 ms, so a 0.5 delay staggers items by 50 ms: the third item starts at
        // 100 ms.
        AnimationSet animationSet = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        animationSet.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(100);
        animationSet.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(animationSet, 0.5f);
        listView.setLayoutAnimation(controller);
    }

    /**
     * Initialize all Request params.
     */
    private void initRequests() {
        searchNameRequestItem = new VehicleSearchByNameRequest();

        vehicleRequest = new VehicleRequest();
        vehicleRequest.setToday(dayBar.getCheckedRadioButtonId() == R.id.vehicle_today_button);
        vehicleRequest.setToOSL(directionsBar.getCheckedRadioButtonId() == R.id.vehicle_direction_to_osl);
        vehicleRequest.setAirportExpressOnly(airportExpressSwitch.isChecked());

        searchHandler = new SearchHandler(this);
        stationEditTxt.addTextChangedListener(stationEditTextWatcher);
        stationEditTxt.setOnFocusChangeListener(this);
        nameSearchListener = new SearchByNameListener();
        vehicleListUpdateListener = new VehicleListUpdateListener();

        // The subclass's vehicle type is used for both the station search and the vehicle list.
        searchNameRequestItem.setVehicleMode(getVehicleType());
        vehicleRequest.setVehicleType(getVehicleType());
    }

    /**
     * Reloads the vehicle list for the selected station.
     */
    private void reloadVehiclesList() {
        // Only loads outside search mode with a chosen station; station id 0 means none has been
        // chosen.
        if (!searchMode && vehicleRequest.getStationID() != 0 && searchedStation != null) {
            showNoResults(false);
            // A new adapter is made on every reload, so direction, day or switch changes always
            // take effect.
            listView.setAdapter(new VehiclesEndlessLoadAdapter(vehicleListUpdateListener, vehicleRequest, searchedStation, this));
        }
    }

    /**
     * Toggle showing a "no results" TextView and the Adapter to null when no results.
     * @param show Set to true if no results, and false otherwise.
     */
    private void showNoResults(boolean show) {
        if (show) {
            listView.setAdapter(null);
            noResultsTxt.setText(R.string.no_results);
            noResultsTxt.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noResultsTxt.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the action bar progress for the Activity.
     * @param show True to show progress, false to hide it.
     */
    private void showActivityProgress(boolean show) {
        showActionBarProgress(show);
        // The refresh button stays hidden while loading and while in search mode.
        showActionBarImageButton(!show && !searchMode);
    }

    /**
     * This is activated when the user toggles the Airport express only button, and reloads the
     * vehicle list.
     *
     * @param enable True if airport express only enabled, false otherwise.
     */
    protected void toggleAirportExpressOnlyMode(boolean enable) {
        vehicleRequest.setAirportExpressOnly(enable);
        reloadVehiclesList();
    }

    private final TextWatcher stationEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit. The search itself is delayed by searchHandler, which drops
            // queries that are already outdated.
            if (!skipSearchByName) {
                setSearchMode(true);
                searchHandler.search(s.toString().trim());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Update the station name input field text.
     *
     * @param searchName The name to update the station input field with.
     */
    private void setStationSearchName(String searchName) {
        // The flag must be cleared again right after setText, or later typing would never search.
        skipSearchByName = true;
        stationEditTxt.setText(searchName);
        skipSearchByName = false;
    }

    /**
     * Searches for a station name
     * @param search Search text
     */
    private void searchStationByName(String search) {
        if (searchMode) {
            // Under 3 characters no request is sent and the no-results text is shown.
            if (search.length() < 3) {
                showNoResults(true);
            } else {
                searchNameRequestItem.setStationName(search);
                if (searchNameRequestItem.readyToStart()) {
                    // The analytics event is chosen by comparing against the bus name key; any
                    // other subclass is logged as a train search.
                    if (getKey4SearchName().equals(AppConstants.SHP_B_S_SEARCHED_NAME)) {
                        FlurryLogger.log(FlurryLogger.BUS_STATION_SEARCH, FlurryLogger.P_SEARCH_TERM, search);
                    } else {
                        FlurryLogger.log(FlurryLogger.TRAIN_STATION_SEARCH, FlurryLogger.P_SEARCH_TERM, search);
                    }
                    new GetVehiclesStationNames(nameSearchListener,
                            searchNameRequestItem).executeTask();
                }
            }
        }
    }

    /**
     * Activate (or reset) search mode, which will enable/disable searching for stations only.
     *
     * @param searchMode Sets the screen in search mode if true.
     */
    private void setSearchMode(boolean searchMode) {
        // Acts only on a real change. The adapter is cleared so that stations and vehicles never
        // show in the other mode.
        if (this.searchMode != searchMode) {
            this.searchMode = searchMode;
            airportExpressSwitchLayout.setVisibility(searchMode ? View.GONE : View.VISIBLE);
            directionsBar.setVisibility(searchMode ? View.GONE : View.VISIBLE);
            listHeader.setVisibility(searchMode ? View.GONE : View.VISIBLE);
            listView.setAdapter(null);
            dayBar.setVisibility(searchMode ? View.GONE : View.VISIBLE);
            showActionBarImageButton(!searchMode);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Focusing the field searches the current text at once, without the handler's delay.
            if (view == stationEditTxt) {
                setSearchMode(true);
                searchStationByName(stationEditTxt.getText().toString().trim());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        if (searchMode) {
            // pos is only valid here because in search mode the list adapter was built from
            // stationNames.
            searchedStation = stationNames.get(pos);
            int stationId = searchedStation.getId();
            String stationName = searchedStation.getName();
            String stationDistrict = searchedStation.getDistrict();

            vehicleRequest.setStationID(stationId);
            searchedStationName = stationName;
            // Sets the text without starting a new name search.
            setStationSearchName(stationName);

            // Remember the user's last selected station
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // All four keys are written together; onCreate checks the flag and the district key
            // before restoring.
            SharedPreferences.Editor configEditor = prefs.edit();
            configEditor.putString(getKey4SearchName(), stationName);
            configEditor.putString(getKey4SearchDistrict(), stationDistrict);
            configEditor.putInt(getKey4SearchId(), stationId);
            configEditor.putBoolean(getKey4SearchFlag(), true);
            configEditor.apply();

            // Search mode must be left before the reload, since reloadVehiclesList does nothing in
            // search mode.
            setSearchMode(false);

            // Hide input method and clear focus
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(stationEditTxt.getWindowToken(), 0);
            stationEditTxt.clearFocus();
            // Resets the last query so that typing the same name again searches again.
            searchHandler.clear();

            reloadVehiclesList();
        }
    }

    /**
     * Shows a deviation message in a popup.
     * @param message The message to show
     */
    public void showDeviationMessage(String message) {
        PopupItem popupItem = new PopupItem();
        popupItem.setTitle(R.string.info_screen_top_bar_title);
        popupItem.setMessage(message);
        popupItem.setButtonsNumber(1);
        PopupCustomViewFragment.show(this, DEVIATION_DIALOG_REQUEST, popupItem);
    }

    /**
     * Class for handle requests by searching by name of the station
     */
    private class SearchByNameListener extends AbstractUpdateListener<VehicleStation> {
        public SearchByNameListener() {
            super(VehiclesBaseScreen.this, null);
            useList = true;
        }

        @Override
        public void showProgress(boolean show) {
            super.showProgress(show);
            // Hides the no-results text at both the start and the end of loading, unless a
            // station was picked meanwhile.
            if (searchMode) {
                showNoResults(false);
            }
            showActivityProgress(show);
        }

        @Override
        public void updateListData(List<VehicleStation> stations) {
            // A reply that comes after a station was picked has no list to fill any more.
            if (!searchMode) {
                return;
            }
            stationNames = stations;
            // An empty result shows the no-results text and clears the list adapter.
            showNoResults(stations.isEmpty());
            if (!stations.isEmpty()) {
                listView.setAdapter(new StationNamesListAdapter(VehiclesBaseScreen.this, stations));
            }
        }

        @Override
        public void errorHandle(Integer resultCode) {
            super.errorHandle(resultCode);
            if (searchMode) {
                showNoResults(true);
            }
        }
    }

    /**
     * Class for handle requests for getting list of vehicles for the selected date
     * and station ID.
     */
    public class VehicleListUpdateListener extends AbstractUpdateListener<VehicleItem> {

        public VehicleListUpdateListener() {
            super(VehiclesBaseScreen.this, null);
        }

        @Override
        public void showProgress(boolean show) {
            super.showProgress(show);
            showNoResults(false);
            showActivityProgress(show);
        }

        public void onNoResults() {
            showNoResults(true);
        }
    }

    /**
     * A simple handler to do delay search (limiting search queries per request).
     */
    private static class SearchHandler extends Handler {
        /**
         * A weak reference, so that pending delayed messages do not keep a finished activity
         * alive.
         */
        private final WeakReference<VehiclesBaseScreen> mParentRef;
        private String mLastSearch;

        public SearchHandler(VehiclesBaseScreen parent) {
            mParentRef = new WeakReference<VehiclesBaseScreen>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            final VehiclesBaseScreen parent = mParentRef.get();

            if (parent != null) {
                final String query = (String) msg.obj;
                final String searchString = parent.stationEditTxt.getText().toString().trim();

                // A query runs only if the field still holds it after the delay and it differs
                // from the last one run. For example, if "Osl" and then "Oslo" are typed within
                // 500 ms, the "Osl" message finds "Oslo" and is dropped.
                if (query.equals(searchString) && !query.equals(mLastSearch)) {
                    mLastSearch = query;
                    parent.searchStationByName(query);
                }
            }
        }

        public void search(String search) {
            final Message msg = obtainMessage(0, search);
            // Each keystroke queues its own message, which is checked after 500 ms.
            sendMessageDelayed(msg, 500);
        }

        public void clear() {
            mLastSearch = null;
        }
    }
    protected abstract void setUpDircetionButtons(RadioButton toOsl, RadioButton fromOsl);

    protected abstract void setUpTextViews(TextView airportExpressSwitchLabel, TextView headerType, TextView emptyText);

    protected abstract VehicleItem.VehicleType getVehicleType();

    /**
     * These values are SharedPreferences keys. They must stay stable and differ per subclass, or a
     * saved station is lost or mixed up.
     */
    protected abstract String getKey4SearchName();

    protected abstract String getKey4SearchId();

    protected abstract String getKey4SearchFlag();

    protected abstract String getKey4SearchDistrict();
}
