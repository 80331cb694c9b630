/*
 * Pages through the user's saved flights, one MyFlightDetailsFragment per flight, opening on the
 * flight whose internal id arrives in the intent. On resume the list is reloaded through
 * LoadMyFlightsAndUpdate if more than two minutes have passed since the last successful load; on
 * error the screen falls back to the flights stored in the database. Every list change goes
 * through onPagerUpdated, which closes the screen when no flights remain, otherwise updates the
 * title counter and radio-button page indicator, and reselects the remembered flight. The options
 * menu is rebuilt per selected page, and its actions are passed to that page's fragment. Page ids
 * come from a counter kept across recreation, so a replaced or re-added flight always gets a new
 * fragment.
 */
package no.ixsalio.osl.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alexvasilkov.android.commons.state.InstanceState;
import com.alexvasilkov.android.commons.state.InstanceStateManager;
import com.alexvasilkov.android.commons.utils.Views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.backend.tasks.LoadMyFlightsAndUpdate;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.ui.activities.base.BaseActivity;
import no.ixsalio.osl.ui.fragments.MyFlightDetailsFragment;

public class MyFlightsDetailsScreen extends BaseActivity implements ViewPager.OnPageChangeListener{
    /**
     * Required extra; without it the activity finishes right away in onCreate.
     */
    public static final String EXTRA_MY_FLIGHT_INTERNAL_ID = "extra_my_flight_id";
    /**
     * Two minutes, 2 * 60 * 1000 = 120000 ms.
     */
    private static final long UPDATE_INTERVAL = 2 * 60 * 1000L;
    private ViewPager mPager;
    private FlightsPagesAdapter mPagerAdapter;
    private RadioGroup mPageRadioGroup;
    private View mPopup;
    private View mEmptyView;
    private LoadMyFlightsAndUpdate mLoadMyFlightsAndUpdate;
    private String mCurrentMyFlightId;
    private View mProgress;
    /**
     * Zero until the first successful load, so the first resume always loads; only updateListData
     * sets it.
     */
    private long mLastLoadingTime;

    @InstanceState
    private long mLastPageId;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Restores mLastPageId before any adapter can ask for page ids.
        InstanceStateManager.restoreInstanceState(this, savedInstanceState);

        mCurrentMyFlightId = getIntent().getStringExtra(EXTRA_MY_FLIGHT_INTERNAL_ID);
        if(mCurrentMyFlightId == null){
            finish();
            return;
        }

        setContentView(R.layout.my_flights_details_screen);
        setTitle(R.string.my_flight_title);

        final Toolbar toolbar = Views.find(this, R.id.toolbar);

        mProgress = Views.find(toolbar, R.id.toolbar_progress);
        setSupportActionBar(toolbar);
        getSupportActionBarNonNull().setDisplayHomeAsUpEnabled(true);

        mPager = Views.find(this, R.id.my_flights_pager);
        mPager.addOnPageChangeListener(this);

        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));

        mEmptyView = Views.find(this, R.id.my_flights_empty);
        mPageRadioGroup = Views.find(this, R.id.my_flights_pager_indicator);

        // The options hint is shown only once; the flag is stored as soon as the popup is made
        // visible.
        if(!AppPreferences.isMyFlightOptionsPopupShown()){
            mPopup = Views.find(this, R.id.my_flights_options_popup);
            mPopup.setVisibility(View.VISIBLE);
            AppPreferences.setMyFlightOptionsPopupShown(true);
        }

        FlurryLogger.log(FlurryLogger.MY_FLIGHT_SCREEN_OPENED);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        InstanceStateManager.saveInstanceState(this, outState);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Example: after a load at time T, a resume at T+60 s skips loading and one at T+150 s
        // reloads; a failed load leaves the time unchanged, so the next resume retries.
        if(System.currentTimeMillis() - mLastLoadingTime > UPDATE_INTERVAL) updateMyFlights();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Items exist only while a flight is on screen; gate and share also need the page's
        // fragment to be attached and to allow them.
        final FlightItem flight = getCurrentFlight();
        if(flight != null){
            final MyFlightDetailsFragment f = getCurrentFragment();

            addMenuItem(menu, R.string.my_flight_add_reference);
            if(f != null && f.canShowGateOnMap()) addMenuItem(menu, R.string.my_flight_show_gate);

            if(f != null && f.canShareFlight()) addMenuItem(menu, R.string.my_flight_share);

            addMenuItem(menu, R.string.my_flight_delete);

        }
        return true;
    }

    private void addMenuItem(Menu menu, @StringRes int titleId){
        // The string resource id serves as both the item id and the title, which is what
        // onOptionsItemSelected switches on.
        final MenuItem item = menu.add(Menu.NONE, titleId, Menu.NONE, titleId);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.string.my_flight_add_reference:
                onAddReferenceNumber();
                return true;
            case R.string.my_flight_show_gate:
                onShowGateOnMap();
                return true;
            case R.string.my_flight_share:
                onShareFlight();
                return true;
            case R.string.my_flight_delete:
                showDeleteDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu){
        // Opening the overflow menu dismisses the first-run options hint.
        hideOptionsPopup();
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onDestroy(){
        // Cancels a running load so its listener does not update views of a destroyed activity.
        if(mLoadMyFlightsAndUpdate != null) mLoadMyFlightsAndUpdate.cancel(true);
        super.onDestroy();
    }

    private void onAddReferenceNumber(){
        final MyFlightDetailsFragment f = getCurrentFragment();
        if(f != null) f.showReferenceNumberDialog();
    }

    private void onShowGateOnMap(){
        final MyFlightDetailsFragment f = getCurrentFragment();
        if(f != null) f.showGateOnMap();
    }

    private void onShareFlight(){
        final MyFlightDetailsFragment f = getCurrentFragment();
        if(f != null) f.shareFlight();
    }

    private FlightItem getCurrentFlight(){
        return mPagerAdapter == null || mPagerAdapter.getCount() == 0 ?
                null : mPagerAdapter.getFlight(mPager.getCurrentItem());
    }

    public MyFlightDetailsFragment getCurrentFragment(){
        final MyFlightDetailsFragment f;

        if(mPagerAdapter == null || mPagerAdapter.getCount() == 0) f = null;
        else{
            // FragmentPagerAdapter tags its fragments "android:switcher:<pager view id>:<item
            // id>", so the tag is rebuilt from getItemId; the lookup gives null if that page's
            // fragment has not been added yet.
            final String tag = "android:switcher:" + mPager.getId() + ":" + mPagerAdapter.getItemId(mPager.getCurrentItem());

            f = (MyFlightDetailsFragment)getSupportFragmentManager().findFragmentByTag(tag);
        }
        return f;
    }


    @Override
    public void onPageScrollStateChanged(int state){
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
    }

    @Override
    public void onPageSelected(int position){
        // Guards against indexes outside the indicator's current set of buttons.
        if(position >= 0 && position < mPageRadioGroup.getChildCount()){
            ((RadioButton)mPageRadioGroup.getChildAt(position)).setChecked(true);
        }

        final FlightItem flight = getCurrentFlight();
        // Remembers the selected flight by internal id so onPagerUpdated can find it again after a
        // reload or a deletion reorders the list.
        mCurrentMyFlightId = flight == null ? null : flight.getInternalId();

        // Menu items depend on the current fragment, so the menu is rebuilt on each page change.
        invalidateOptionsMenu();

        // Leaving the first page also dismisses the first-run hint.
        if(position > 0) hideOptionsPopup();
    }

    private void showCachedMyFlights(){
        final List<FlightItem> flights = new ArrayList<>();
        DBDataManager.getSavedFlights(getContentResolver(), flights, 0);
        // Sorted by FlightItem's natural order before display.
        Collections.sort(flights);
        setMyFlightsList(flights);
    }

    private void updateMyFlights(){
        mLoadMyFlightsAndUpdate = new LoadMyFlightsAndUpdate(new UpdateStatusListener());
        mLoadMyFlightsAndUpdate.executeTask();
    }

    private void showActivityProgress(boolean show){
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setMyFlightsList(List<FlightItem> list){
        // A load can complete after the activity began finishing; the pager is left alone then.
        if(isFinishing()) return;
        mPager.setAdapter(mPagerAdapter = new FlightsPagesAdapter(this, list));
        onPagerUpdated();
    }

    private void onPagerUpdated(){
        final int count = mPagerAdapter == null ? 0 : mPagerAdapter.getCount();
        // Zero flights closes the screen, including after the last flight is deleted.
        if(count == 0) finish();
        else{
            setTitleWithCounter(R.string.my_flight_title, count);
            mEmptyView.setVisibility(count > 0 ? View.INVISIBLE : View.VISIBLE);
            mPager.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);

            // Example: flights A, B, C with B remembered gives position 1; after B is deleted the
            // list is A, C, B is not found, and min(currentItem 1, count 1) = 1 selects C.
            int position = -1;
            for(int i = 0; i < count; i++){
                final FlightItem f = mPagerAdapter.getFlight(i);

                if(f.getInternalId().equals(mCurrentMyFlightId)){
                    position = i;
                    break;
                }
            }
            if(position == -1) position = Math.min(mPager.getCurrentItem(), count - 1);
            setUpViewPagerIndicator(count);

            if(position >= 0) mPager.setCurrentItem(position);
            // Called directly so the indicator, remembered id and menu update even when the pager
            // does not report a page change.
            onPageSelected(position);
        }
    }

    private void setUpViewPagerIndicator(int count){
        mPageRadioGroup.removeAllViews();
        final LayoutInflater inflater = getLayoutInflater();
        // One radio button per page, attached straight into the group.
        for(int i = 0; i < count; i++) inflater.inflate(R.layout.page_radio_button, mPageRadioGroup, true);
        // Indicator is hidden when there is at most one page.
        mPageRadioGroup.setVisibility(count <= 1 ? View.INVISIBLE : View.VISIBLE);
    }

    private void hideOptionsPopup(){
        if(mPopup != null){
            mPopup.animate().alpha(0);
            // Fades the hint to transparent and drops the reference so later calls do nothing.
            mPopup = null;
        }
    }

    public void showDeleteDialog(){
        final FlightItem flight = getCurrentFlight();
        if(flight != null){
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.my_flight_delete_confirmation);
            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    // Deletes the flight captured when the dialog opened, even if the page changed
                    // while it was showing.
                    deleteFlight(flight);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    private void deleteFlight(FlightItem flight){
        // Removes from the database first; the adapter removal then triggers notifyDataSetChanged
        // and onPagerUpdated.
        DBDataManager.removeFlight(getContentResolver(), flight);
        if(mPagerAdapter != null) mPagerAdapter.removeFlight(flight);
    }

    private class FlightsPagesAdapter extends FragmentPagerAdapter {
        private final List<FlightItem> mFlightsList;
        /**
         * Maps flight internal id to its page id, which feeds the fragment tag.
         */
        private final HashMap<String, Long> mFlightsIds = new HashMap<>();

        public FlightsPagesAdapter(MyFlightsDetailsScreen activity, List<FlightItem> flightsList){
            super(activity.getSupportFragmentManager());
            mFlightsList = flightsList;
        }

        @Override
        public Fragment getItem(int pos){
            return MyFlightDetailsFragment.newInstance(mFlightsList.get(pos));
        }

        @Override
        public int getCount(){
            return mFlightsList == null ? 0 : mFlightsList.size();
        }

        @Override
        public int getItemPosition(Object object){
            // Treating every page as changed makes the pager drop and rebuild all pages on each
            // data change, so pages keep following the list after a removal.
            return POSITION_NONE;
        }

        // Instance of fragment is changed if id is changed
        @Override
        public long getItemId(int position){
            final String flightId = getFlight(position).getInternalId();
            Long id = mFlightsIds.get(flightId);

            // Example: the first request for flight A with mLastPageId 5 stores and returns 6, and
            // later requests return 6; if A is removed and appears again it gets a new id and so a
            // fresh fragment.
            if(id == null) mFlightsIds.put(flightId, id = ++mLastPageId);

            return id;
        }

        @Override
        public void notifyDataSetChanged(){
            super.notifyDataSetChanged();
            // Every data change re-runs the layout, selection and title refresh.
            onPagerUpdated();
        }

        public FlightItem getFlight(int pos){
            return mFlightsList.get(pos);
        }

        public void removeFlight(FlightItem flight){
            // Nothing happens if the flight is not in the list; removal matches by
            // FlightItem.equals.
            if(mFlightsList.remove(flight)){
                mFlightsIds.remove(flight.getInternalId());    // Dropping fragment id
                notifyDataSetChanged();
            }
        }
    }

    private class UpdateStatusListener extends AbstractUpdateListener<FlightItem>{
        public UpdateStatusListener(){
            super(MyFlightsDetailsScreen.this, null);
            useList = true;
        }

        @Override
        public void showProgress(boolean show){
            showActivityProgress(show);
        }

        @Override
        public void updateListData(List<FlightItem> listObjects){
            // Stamped only on success, which is what the resume check in onResume compares
            // against.
            mLastLoadingTime = System.currentTimeMillis();
            setMyFlightsList(listObjects);
        }

        @Override
        public void errorHandle(Integer error){
            super.errorHandle(error);
            // On any load error the flights cached in the database are shown instead.
            showCachedMyFlights();
        }
    }
}
