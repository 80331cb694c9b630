package no.ixsalio.osl.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.ixsalio.osl.R;

/**
 * The info tab of the parking screen: the car parks' prices on the map, with the price calculator
 * below. Both are child fragments.
 */
public class ParkingInfoFragment extends Fragment {

    public static ParkingInfoFragment newInstance() {
        return new ParkingInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the child fragment manager brings the two back itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.parking_info_map_container, new ParkingMapFragment())
                    .add(R.id.parking_info_calculator_container, new ParkingCalculatorFragment())
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.parking_info_fragment, container, false);
    }

    public ParkingCalculatorFragment getCalculatorFragment() {
        return (ParkingCalculatorFragment) getChildFragmentManager()
                .findFragmentById(R.id.parking_info_calculator_container);
    }
}
