/*
 * Supplies the bus-specific parts of VehiclesBaseScreen. The base onCreate builds the shared
 * search-and-list screen and calls these hooks on the way; afterwards this class sets the title
 * and logs the opening. getVehicleType marks both the station-name request and the timetable
 * request as BUS. The four key getters name the SharedPreferences entries where the last picked
 * station's name, id, district and saved flag are written on selection and read back on start.
 * They are separate from the train keys, so each screen remembers its own station.
 */
package no.ixsalio.osl.ui.activities;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.VehicleItem;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.FlurryLogger;

/**
 * The screen used for getting bus time table data from the backend and showing it in a listview.
 * The screen requires a station name (for searching) as well as a date and direction.
 */
public class VehiclesBusesScreen extends VehiclesBaseScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout, the widgets and the calls to the hooks below all happen inside this call, so
        // it must come first.
        super.onCreate(savedInstanceState);

        setTitle(R.string.bus_screen_top_bar_title);
        FlurryLogger.log(FlurryLogger.BUS_SCREEN_OPENED);
    }

    @Override
    protected void setUpDircetionButtons(RadioButton toOsl, RadioButton fromOsl) {
        // The four int arguments are left, top, right and bottom drawables, where 0 means none.
        // The to-OSL icon sits on the left and the from-OSL icon on the right.
        toOsl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bus_left, 0, 0, 0);
        toOsl.setText(R.string.bus_screen_train_to_osl);
        fromOsl.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_bus_right, 0);
        fromOsl.setText(R.string.bus_screen_train_from_osl);
    }

    @Override
    protected void setUpTextViews(TextView airportExpressSwitchLabel, TextView headerType, TextView emptyText) {
        airportExpressSwitchLabel.setText(R.string.bus_screen_station_toggle_button_text);
        headerType.setText(R.string.bus_screen_list_header_bus);
        emptyText.setText(R.string.bus_screen_welcome_message);
    }

    @Override
    protected VehicleItem.VehicleType getVehicleType() {
        return VehicleItem.VehicleType.BUS;
    }

    @Override
    public String getKey4SearchName() {
        // The base compares this value with SHP_B_S_SEARCHED_NAME to pick the bus search event for
        // logging. Any other key gets the train search event.
        return AppConstants.SHP_B_S_SEARCHED_NAME;
    }

    @Override
    public String getKey4SearchId() {
        return AppConstants.SHP_B_S_SEARCH_ID;
    }

    @Override
    public String getKey4SearchFlag() {
        // The saved station is restored on start only when this flag is true and the district key
        // is also present.
        return AppConstants.SHP_B_S_SEARCH_NAME_SAVED;
    }

    @Override
    protected String getKey4SearchDistrict() {
        return AppConstants.SHP_B_S_SEARCH_DISTRICT_SAVED;
    }
}
