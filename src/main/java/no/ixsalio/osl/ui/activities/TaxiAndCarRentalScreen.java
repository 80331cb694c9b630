/*
 * Builds a two-page swipeable screen for taxi and car rental contacts. onCreate inflates the
 * layout, gives the ViewPager a CarPagerAdapter, then binds the tab indicator to that pager so
 * each tab shows the adapter's title and icon. The adapter makes both CarFragment pages up front,
 * each from a disclaimer string plus a names array and a numbers array. Index 0 is taxi and index
 * 1 is rental in the fragment list, the icon array and the title array alike, so the three must
 * keep the same order and length.
 */
package no.ixsalio.osl.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.alexvasilkov.android.commons.utils.Views;
import com.viewpagerindicator.CenterTabPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.ui.fragments.CarFragment;
import no.ixsalio.osl.utilities.TypefaceUtils;

/**
 * Shows a ViewPager with two elements, the first is for taxi info, and the second is for car
 * rental info.
 */
public class TaxiAndCarRentalScreen extends OslActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_taxi_and_car_rental);
        setTitle(R.string.home_screen_dashboard_taxi_button);
        showBackButton();

        ViewPager viewPager = Views.find(this, R.id.taxi_pager);
        CenterTabPageIndicator indicator = Views.find(this, R.id.taxi_pager_indicator);

        viewPager.setAdapter(new CarPagerAdapter(getSupportFragmentManager()));
        // The adapter is set on the line before, because the indicator reads the pager's adapter
        // to build its tabs.
        indicator.setViewPager(viewPager);
        TypefaceUtils.setTypefaces(indicator, TypefaceUtils.CustomTypeface.FONT_AVINOR_LIGHT);

        FlurryLogger.log(FlurryLogger.TAXI_RENTAL_SCREEN_OPENED);
    }

    /**
     * The Adapter creates {@link no.ixsalio.osl.ui.fragments.CarFragment}
     */
    private class CarPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        /**
         * Both fragments are built once in the constructor, so getItem hands back the same
         * instance for a position each time it is asked.
         */
        private List<Fragment> pagerItems;
        /**
         * Each array is indexed by page position: 0 is taxi and 1 is car rental.
         */
        private final Integer[] pagerIcons =
                {R.drawable.dashboard_taxi_white, R.drawable.dashboard_rental_white};
        private final Integer[] pagerTitles = {R.string.taxi_screen_top_bar_title,
                R.string.car_rental_screen_top_bar_title};

        public CarPagerAdapter(FragmentManager fm) {
            super(fm);
            pagerItems = new ArrayList<>();
            // Each page gets the same three kinds of resource, namely a disclaimer string, a names
            // array and a matching numbers array.
            pagerItems.add(CarFragment.create(R.string.taxi_screen_disclaimer, R.array.taxi_names,
                    R.array.taxi_numbers));
            pagerItems.add(CarFragment.create(R.string.car_rental_screen_disclaimer,
                    R.array.rental_names, R.array.rental_numbers));
        }

        @Override
        public Fragment getItem(int position) {
            return pagerItems.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(pagerTitles[position]);
        }

        @Override
        public int getIconResId(int index) {
            return pagerIcons[index];
        }

        @Override
        public int getCount() {
            // The count comes from the title array, which gives 2. An index of 2 or more would
            // fail in getItem and getIconResId as well, so pagerItems and pagerIcons must grow
            // together with this array.
            return pagerTitles.length;
        }
    }
}
