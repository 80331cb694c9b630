/*
 * Supplies the train-specific parts of VehiclesBaseScreen. The base builds the station search
 * field, the direction bar, the day bar, the airport express switch and the results list, and it
 * calls these overrides while doing so. Each override fills in train texts and icons, the TRAIN
 * vehicle type for both backend requests, and the preference keys. The last picked station is
 * stored and restored under these keys. They are kept apart from the bus keys so that each screen
 * keeps its own remembered station.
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
 * The screen used for getting train time table data from the backend and showing it in a listview.
 * The screen requires a station name (for searching) as well as a date and direction.
 */
public class VehiclesTrainsScreen extends VehiclesBaseScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate inflates the shared layout and runs the hooks below before the title
        // is set and the opening is logged.
        super.onCreate(savedInstanceState);

        setTitle(R.string.trains_screen_top_bar_title);
        FlurryLogger.log(FlurryLogger.TRAIN_SCREEN_OPENED);
    }

    @Override
    protected void setUpDircetionButtons(RadioButton toOsl, RadioButton fromOsl) {
        // Icons go on the outer sides: left for to-OSL and right for from-OSL. A 0 leaves a side
        // without a drawable.
        toOsl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_train_left, 0, 0, 0);
        toOsl.setText(R.string.trains_screen_train_to_osl);
        fromOsl.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_train_right, 0);
        fromOsl.setText(R.string.trains_screen_train_from_osl);
    }

    @Override
    protected void setUpTextViews(TextView airportExpressSwitchLabel, TextView headerType, TextView emptyText) {
        airportExpressSwitchLabel.setText(R.string.trains_screen_station_toggle_button_text);
        headerType.setText(R.string.trains_screen_list_header_train);
        emptyText.setText(R.string.trains_screen_welcome_message);
    }

    /**
     * The base passes this type to both the station-name search and the vehicle list request, so
     * it decides which timetable the backend returns.
     */
    @Override
    protected VehicleItem.VehicleType getVehicleType() {
        return VehicleItem.VehicleType.TRAIN;
    }

    @Override
    public String getKey4SearchName() {
        // This differs from SHP_B_S_SEARCHED_NAME, so the base logs station searches here as train
        // searches.
        return AppConstants.SHP_T_S_SEARCHED_NAME;
    }

    @Override
    public String getKey4SearchId() {
        return AppConstants.SHP_T_S_SEARCH_ID;
    }

    @Override
    public String getKey4SearchFlag() {
        // The restore step in the base needs this flag set to true and the district key present.
        return AppConstants.SHP_T_S_SEARCH_NAME_SAVED;
    }

    @Override
    protected String getKey4SearchDistrict() {
        return AppConstants.SHP_T_S_SEARCH_DISTRICT_SAVED;
    }
}
