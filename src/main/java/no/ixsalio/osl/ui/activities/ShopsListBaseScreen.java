/*
 * Base for screens that list shops in three tabs chosen by a radio group, where subclasses decide
 * the banner, screen type, progress display, header use and which tab each shop belongs to. Each
 * load downloads the shop XML through GetXMLObject and ShopsParser. UpdateDataListener then drops
 * Duty Free-named entries, sorts the rest and splits them into three tab lists, and updateAdapter
 * shows the chosen one. Loads start from onResume only while need2Update is set. A tap opens
 * either the duty-free store selector or ShopDetailsScreen, with the item's fields packed into
 * intent extras.
 */
package no.ixsalio.osl.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.ShopItem;
import no.ixsalio.osl.backend.entity.ShopsRequest;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.backend.parsers.ShopsParser;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.backend.tasks.AbstractUpdateTask;
import no.ixsalio.osl.backend.tasks.GetXMLObject;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.ui.adapters.ShopsListAdapter;
import no.ixsalio.osl.utilities.NavHelper;
import no.ixsalio.osl.utilities.TypefaceUtils;

public abstract class ShopsListBaseScreen extends OslActivity implements View.OnClickListener {

    private ListView listView;
    private RadioGroup typeGroup;
    private List<ShopItem> currentItemsList;
    private List<ShopItem> domesticShopItems;
    private List<ShopItem> internationalShopItems;
    private List<ShopItem> arrivalsShopItems;
    /**
     * Holds the parsed list from the latest load, after Duty Free-named items are removed. It
     * stays null until the first load finishes, and updateAdapter uses that to do nothing before
     * data exists.
     */
    private List<ShopItem> fullShopItems;
    /**
     * Holds the selected tab code and the subclass screen type.
     */
    private ShopsRequest request;
    private static final String DUTY_FREE = "Duty Free";
    /**
     * Records whether addTopHeader has already put the header into the international or arrivals
     * list for the current load, so it is inserted once and not on every tab switch.
     */
    private boolean internationalHeaderAdded = false;
    private boolean arrivalsHeaderAdded = false;

    private UpdateDataListener updateDataListener;
    /**
     * Kept so that onDestroy can cancel a download that is still running.
     */
    private AbstractUpdateTask<ShopItem, String> getDataTask;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shops_list_screen);
        TypefaceUtils.setTypefaces(this);

        showBackButton();

        widgetsInit();

        request = new ShopsRequest();
        // widgetsInit must run first, because getToggledButton reads typeGroup.
        request.tab = getToggledButton();
        request.screen = provideScreenType();

        domesticShopItems = new ArrayList<>();
        internationalShopItems = new ArrayList<>();
        arrivalsShopItems = new ArrayList<>();
        updateDataListener = new UpdateDataListener();
    }

    @Override protected void onResume() {
        super.onResume();
        if (need2Update) {
            // The tab lists are rebuilt without headers on every load, so the flags are reset to
            // let the header be inserted again.
            arrivalsHeaderAdded = false;
            internationalHeaderAdded = false;
            updateList();
        }
    }

    protected void updateList() {
        getDataTask =	new GetXMLObject<>(new ShopsParser(), updateDataListener)
                .executeTask(getString(R.string.shop_screen_shops_url));
    }

    @Override protected void onDestroy() {
        if(getDataTask != null){
            getDataTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always stores true. After the activity is recreated, onRestoreInstanceState, which runs
        // before onResume, sets need2Update, and the list is fetched again.
        savedInstanceState.putBoolean(AppConstants.S_S_NEED_TO_UPDATE, true);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        need2Update = savedInstanceState.getBoolean(AppConstants.S_S_NEED_TO_UPDATE);
    }
    private void clearPreviousItems() {
        if (fullShopItems != null) {
            fullShopItems.clear();
        }
        if (domesticShopItems != null) {
            domesticShopItems.clear();
        }
        if (internationalShopItems!= null) {
            internationalShopItems.clear();
        }

        if (arrivalsShopItems!= null) {
            arrivalsShopItems.clear();
        }
    }

    /**
     * Sorts by ShopItem's natural order and appends to the tab lists, so it relies on
     * clearPreviousItems having emptied them. The three tests are independent, so one shop can
     * appear in several tabs or in none.
     */
    protected void createFilteredShopsList(){
        Collections.sort(fullShopItems);

        for(ShopItem shop : fullShopItems){

            if(itemBelong2DomesticTab(shop.getLocation(), shop.getCategory())){
                domesticShopItems.add(shop);
            }

            if(itemBelong2InterTab(shop.getLocation(), shop.getCategory())){
                internationalShopItems.add(shop);
            }

            if(itemBelong2ArrivalsTab(shop.getLocation(), shop.getCategory())){
                arrivalsShopItems.add(shop);
            }
        }
    }

    /**
     * Builds a new ShopsListAdapter for the selected tab's list. The international and arrivals
     * lists get the header inserted lazily the first time they are shown; the domestic tab never
     * has one.
     */
    protected void updateAdapter() {

        if (fullShopItems != null) {
            switch (request.tab) {

                case AppConstants.S_S_TAB_DOMESTIC:
                    listView.setAdapter(new ShopsListAdapter(this, this, domesticShopItems));
                    break;

                case AppConstants.S_S_TAB_INTER:
                    if (headerExist() && !internationalHeaderAdded){
                        addTopHeader(internationalShopItems);
                        internationalHeaderAdded = true;
                    }

                    listView.setAdapter(new ShopsListAdapter(this, this, internationalShopItems));
                    break;

                case AppConstants.S_S_TAB_ARRIVALS:
                    if (headerExist() && !arrivalsHeaderAdded){
                        addTopHeader(arrivalsShopItems);
                        arrivalsHeaderAdded = true;
                    }

                    listView.setAdapter(new ShopsListAdapter(this, this, arrivalsShopItems));
                    break;

                default:
                    break;
            }
        }
    }

    // Inserts a Duty Free entry at the top of the given list
    private void addTopHeader(List<ShopItem> shopItems){
        ShopItem header = new ShopItem();
        header.setCategory(getString(R.string.shop_screen_category_duty_free));
        header.setName(getString(R.string.duty_free_title));

        // Index 0 is what onClick checks to recognise this entry, so it must stay first.
        shopItems.add(0, header);
    }

    private class UpdateDataListener extends AbstractUpdateListener<ShopItem> {

        public  UpdateDataListener() {
            super(ShopsListBaseScreen.this, null);
            useList = true;
        }

        @Override public void showProgress(boolean show) {
            showActivityProgress(show);
        }

        @Override
        public void updateListData(List<ShopItem> data) {
            clearPreviousItems();

            // Matches are gathered first and removed afterwards, because removing from data while
            // iterating over it in a for-each loop would throw ConcurrentModificationException.
            List<ShopItem> removeList = new ArrayList<>();

                for(ShopItem item : data){
                    // This is a case-sensitive substring test, so a name such as "Duty Free Store"
                    // is dropped but "duty free" is kept.
                    if(item.getName().contains(DUTY_FREE)){
                        removeList.add(item);
                    }
                }

            data.removeAll(removeList);

            // The incoming list itself is kept, so the next load's clearPreviousItems empties it.
            fullShopItems =	data;
            createFilteredShopsList();
            updateAdapter();
        }

    }

    /**
     * Switching tabs only rebinds the adapter to lists already loaded; no download is started.
     */
    protected void toggleTab(int code) {
        request.tab = code;
        updateAdapter();
    }

    /**
     * Any other checked id, including -1 when no button is checked, maps to the domestic tab.
     */
    private int getToggledButton() {
        switch (typeGroup.getCheckedRadioButtonId()) {
            case R.id.restaurants_screen_type_international:
                return AppConstants.S_S_TAB_INTER;

            case R.id.restaurants_screen_type_arrivals:
                return AppConstants.S_S_TAB_ARRIVALS;

            default:
                return AppConstants.S_S_TAB_DOMESTIC;
        }
    }

    private void widgetsInit() {
        ImageView topImage = (ImageView) findViewById(R.id.banner_image);
        topImage.setImageResource(provideBannerResourceId());

        typeGroup = (RadioGroup) findViewById(R.id.restaurants_screen_type_group);

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                toggleTab(getToggledButton());
            }
        });

        listView = (ListView) findViewById(R.id.listView);
    }

    @Override public void onClick(View view) {
        if (view.getId() == R.id.shopping_screen_item) {
            // The position comes from the tag stored on the row view under list_item_id.
            int pos = (Integer) view.getTag(R.id.list_item_id);
            // Prevents a reload when the user comes back from the opened screen.
            need2Update = false;

            switch (request.tab) {

                case AppConstants.S_S_TAB_DOMESTIC:
                    currentItemsList = domesticShopItems;
                    break;

                case AppConstants.S_S_TAB_INTER:
                    // The header is inserted here too, so that currentItemsList has the same
                    // layout as the rows on screen and pos points to the tapped item.
                    if (headerExist() && !internationalHeaderAdded){
                        addTopHeader(internationalShopItems);
                        internationalHeaderAdded = true;
                    }

                    currentItemsList = internationalShopItems;
                    break;

                case AppConstants.S_S_TAB_ARRIVALS:
                    if (headerExist() && !arrivalsHeaderAdded){
                        addTopHeader(arrivalsShopItems);
                        arrivalsHeaderAdded = true;
                    }

                    currentItemsList = arrivalsShopItems;
                    break;

                default:
                    break;
            }

            ShopItem item = currentItemsList.get(pos);
            // Only the header at position 0 with the duty-free category opens the store selector
            // this way.
            if (pos == 0 && item.getCategory().equals(getString(R.string.shop_screen_category_duty_free))) {
                NavHelper.openActivity(this, DutyFreeStoreSelectorScreen.class);

            }else if("travel value".equals(item.getName().toLowerCase())
                    && item.getCategory().toLowerCase().equals(getString(R.string.shop_screen_category_duty_free))){

                // An item named "travel value", in any letter case, whose lower-cased category
                // equals the duty-free category string also opens the store selector.
                NavHelper.openActivity(this, DutyFreeStoreSelectorScreen.class);

            }else {
                Intent intent = new Intent(this, ShopDetailsScreen.class);
                intent.putExtra(AppConstants.S_DS_TITLE, item.getName());
                intent.putExtra(AppConstants.S_DS_MAP, item.getMapUrl());
                intent.putExtra(AppConstants.S_DS_DESC, item.getDescription());

                // Both arrays are sized by the work-day list, so getWorkTime must hold at least as
                // many entries. With no work days neither extra is set, and the details screen
                // hides its hours.
                int workDaysSize = item.getWorkDays().size();
                if (workDaysSize > 0) {
                    String[] workDays = new String[workDaysSize];
                    String[] workTimes = new String[workDaysSize];

                    for (int i = 0; i < workDaysSize; i++) {
                        workDays[i] = item.getWorkDays().get(i);
                        workTimes[i] = item.getWorkTime().get(i);
                    }

                    intent.putExtra(AppConstants.S_DS_WORKDAYS, workDays);
                    intent.putExtra(AppConstants.S_DS_WORKTIME, workTimes);
                }

                intent.putExtra(AppConstants.S_DS_PHONENUMBER, item.getPhoneNumber());
                intent.putExtra(AppConstants.S_DS_LOGO, item.getLogoUrl());

                // Only the first two product images are passed on. A missing one leaves its extra
                // unset, and ShopDetailsScreen hides that frame.
                if (item.getProductImages().size() > 0) {
                    intent.putExtra(AppConstants.S_DS_IMAGE1, item.getProductImages().get(0));

                    if (item.getProductImages().size() > 1) {
                        intent.putExtra(AppConstants.S_DS_IMAGE2, item.getProductImages().get(1));
                    }
                }

                // The analytics event and its id parameter depend on the screen type the subclass
                // reports.
                if (request.screen == AppConstants.S_S_RESTAURANTS_SCREEN) {
                    FlurryLogger.log(FlurryLogger.RESTAURANT_DETAILS_SCREEN_OPENED,
                            FlurryLogger.P_RESTAURANT_ID, item.getId());

                } else {
                    FlurryLogger.log(FlurryLogger.SHOP_DETAILS_SCREEN_OPENED,
                            FlurryLogger.P_SHOP_ID, item.getId());
                }

                NavHelper.openActivity(this, intent);
            }
        }
    }

    protected abstract void showActivityProgress(boolean show);

    protected abstract int provideScreenType();

    protected abstract int provideBannerResourceId();

    protected abstract boolean itemBelong2DomesticTab(String location, String category);

    protected abstract boolean itemBelong2InterTab(String location, String category);

    protected abstract boolean itemBelong2ArrivalsTab(String location, String category);

    /**
     * When true, the international and arrivals tabs get a Duty Free entry at position 0.
     */
    protected abstract boolean headerExist();

}
