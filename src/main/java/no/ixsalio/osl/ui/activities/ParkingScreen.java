/*
 * Hosts two parking tabs, general info and a parking-location reminder, in a ViewPager with a page
 * indicator and a row of radio buttons. The indicator is attached to the pager and forwards page
 * changes to a listener that checks the radio button with the same index. The adapter serves
 * fragments from pagerItems and titles and icons from two fixed arrays. getCalculatorFragment lets
 * other code reach the calculator inside the info tab.
 */
package no.ixsalio.osl.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.interfaces.FragmentActivityInterface;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.ui.fragments.ParkingCalculatorFragment;
import no.ixsalio.osl.ui.fragments.ParkingInfoFragment;
import no.ixsalio.osl.ui.fragments.ParkingLocationReminderFragment;
import no.ixsalio.osl.ui.widgets.ExtViewPager;

public class ParkingScreen extends OslActivity implements FragmentActivityInterface {

	/**
	 * Must match the length of PAGE_ICONS, PAGE_TITLES and pagerItems, and it sets how many radio
	 * buttons are inflated.
	 */
	private static final int PAGE_NUMB = 2;
	private static final Integer[] PAGE_ICONS = {R.drawable.ic_info, R.drawable.ic_position};
	private static final Integer[] PAGE_TITLES = {R.string.parking_tab_title_info, R.string.parking_tab_title_position};

	private RadioGroup pageRadioGroup;
	private LayoutInflater inflater;
	private List<Fragment> pagerItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_screen);
		setTitle(R.string.parking_screen_top_bar_title);
		showBackButton();

		inflater = LayoutInflater.from(this);
		widgetsInit();

		// The adapter is already attached, but it reads this list only when getItem runs, so both
		// fragments must be added before the pager first builds its pages.
		pagerItems = new ArrayList<>();
		pagerItems.add(ParkingInfoFragment.newInstance());
		pagerItems.add(new ParkingLocationReminderFragment());

		FlurryLogger.log(FlurryLogger.PARKING_SCREEN_OPENED);
	}

	private void widgetsInit() {
		pageRadioGroup = findViewById(R.id.radioGroup);
		// Inflating with attachToRoot true appends each button to the group, so child index i
		// matches page i.
		for (int i = 0; i < PAGE_NUMB; i++) {
			inflater.inflate(R.layout.page_radio_button, pageRadioGroup, true);
		}

		((RadioButton) pageRadioGroup.getChildAt(0)).setChecked(true);

		ParkingPagerAdapter pagerAdapter = new ParkingPagerAdapter(getSupportFragmentManager());
		ExtViewPager viewPager = findViewById(R.id.viewPager);
		viewPager.setPagingEnabled(false);
		viewPager.setAdapter(pagerAdapter);

		PageIndicator mIndicator = findViewById(R.id.viewpager_indicator);
		mIndicator.setViewPager(viewPager);
		// The indicator holds the pager's listener, so the screen's listener is set on the
		// indicator, which passes page events along.
		mIndicator.setOnPageChangeListener(listener);
	}

	/**
	 * Only selection matters: selecting page 1 checks the second radio button.
	 */
	private final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			((RadioButton) pageRadioGroup.getChildAt(position)).setChecked(true);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void showProgress(boolean show) {
		showActionBarProgress(show);
	}

	/**
	 * The calculator that the info tab holds, looked up among the fragments the pager has added.
	 */
	public ParkingCalculatorFragment getCalculatorFragment() {
		// Returns null when no info fragment has been added yet, for example before the pager has
		// built its pages.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ParkingInfoFragment) {
				return ((ParkingInfoFragment) fragment).getCalculatorFragment();
			}
		}
		return null;
	}

	private class ParkingPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		public ParkingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the fragment manager does not already hold
			// the page.
			return pagerItems.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(PAGE_TITLES[position]);
		}

		@Override
		public int getIconResId(int index) {
			return PAGE_ICONS[index];
		}

		@Override
		public int getCount() {
			return PAGE_NUMB;
		}
	}
}
