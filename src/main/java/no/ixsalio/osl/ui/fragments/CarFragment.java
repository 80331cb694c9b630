/*
 * Builds a list screen whose header shows one text resource and whose rows come from two
 * string-array resources, with all three resource ids passed through the fragment's argument
 * bundle. create stores the ids, and onCreateView reads them back to fill the header and the
 * CarListAdapter.
 */
package no.ixsalio.osl.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.utils.Views;

import no.ixsalio.osl.R;
import no.ixsalio.osl.ui.adapters.CarListAdapter;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class CarFragment extends Fragment {

    /**
     * Bundle keys shared by create and onCreateView; the values stored under them are resource
     * ids, not the texts themselves.
     */
    private static final String EXTRA_INFO_TEXT = "info";
    private static final String EXTRA_NAMES_ARRAY = "names";
    private static final String EXTRA_NUMBERS_ARRAY = "numbers";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.car_screen, container, false);
        ListView listView = Views.find(view, R.id.car_screen_list);

        View headerView = inflater.inflate(R.layout.view_taxi_and_car_rental_header, listView, false);
        TextView infoTextView = Views.find(headerView, R.id.taxi_and_car_rental_info_textview);

        // Expects arguments set by create; all three ints are read back as resource ids.
        Bundle args = getArguments();
        infoTextView.setText(args.getInt(EXTRA_INFO_TEXT));
        // The header is added before setAdapter is called, which older ListView versions require.
        listView.addHeaderView(headerView);

        String[] names = getResources().getStringArray(args.getInt(EXTRA_NAMES_ARRAY));
        String[] numbers = getResources().getStringArray(args.getInt(EXTRA_NUMBERS_ARRAY));
        listView.setAdapter(new CarListAdapter(getActivity(), names, numbers));

        TypefaceUtils.setTypefaces(view);
        // The header gets its own typeface pass because, once inflated without attaching, it is
        // not yet inside the list's view tree.
        TypefaceUtils.setTypefaces(headerView);

        return view;
    }

    public static CarFragment create(int infoTextId, int namesId, int numbersId) {
        CarFragment fragment = new CarFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_INFO_TEXT, infoTextId);
        args.putInt(EXTRA_NAMES_ARRAY, namesId);
        args.putInt(EXTRA_NUMBERS_ARRAY, numbersId);
        fragment.setArguments(args);

        return fragment;
    }
}
