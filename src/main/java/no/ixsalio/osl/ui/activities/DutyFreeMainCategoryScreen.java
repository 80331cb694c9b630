/*
 * Shows the category list of one duty free store, whose code comes in through the intent built by
 * getIntent. onCreate closes the screen when no store code is given. Otherwise it sets up the
 * views, logs the opening with its direction, and sets the title and subtitle. Each resume starts
 * a new GetDutyFreeCategories load, which reports back through onLoading, onError and onResult,
 * and onStop stops it. Picking a category opens its subcategory screen, and the action bar button
 * opens a search within the store.
 */
package no.ixsalio.osl.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.dutyfree.GetDutyFreeCategories;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeCategory;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeStores;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.ui.adapters.DutyFreeMainCategoryAdapter;
import no.ixsalio.osl.utilities.NavHelper;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class DutyFreeMainCategoryScreen extends DutyFreeBaseScreen
        implements AdapterView.OnItemClickListener,
        no.ixsalio.osl.backend.dutyfree.Callback<List<DutyFreeCategory>> {

    private static final String EXTRA_STORE = "EXTRA_STORE";

    private View empty;
    private ListView listView;

    private GetDutyFreeCategories getDutyFreeCategories;

    private String store;

    public static Intent getIntent(Context context, String storeCode) {
        Intent intent = new Intent(context, DutyFreeMainCategoryScreen.class);
        intent.putExtra(EXTRA_STORE, storeCode);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a store code nothing here can be loaded, so the screen finishes before any
        // layout is set.
        store = getIntent().getStringExtra(EXTRA_STORE);

        if (store == null) {
            // Store is undefined. Finishing activity.
            finish();
            return;
        }

        setContentView(R.layout.duty_category_screen);
        showBackButton();
        setActionBarImageButton(R.drawable.ic_search, new View.OnClickListener() {
            @Override public void onClick(View v) {
                NavHelper.openActivity(DutyFreeMainCategoryScreen.this,
                        DutyFreeSearchScreen.getIntent(DutyFreeMainCategoryScreen.this, store));
            }
        });

        TypefaceUtils.setTypefaces(this);

        empty = findViewById(android.R.id.empty);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        initScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen refreshes the categories.
        loadData();
    }

    @Override
    protected void onStop() {
        getDutyFreeCategories.stop();
        super.onStop();
    }

    private void initScreen() {
        // The direction is told apart by comparing the store's localized direction text with the
        // arrival string; anything else is logged as departure.
        if (getString(R.string.duty_free_arrival).equals(DutyFreeStores.getDirection(this, store))) {
            FlurryLogger.log(FlurryLogger.DUTY_FREE_SCREEN_OPENED,
                    FlurryLogger.P_DIRECTION, FlurryLogger.V_ARRIVAL);
        } else {
            FlurryLogger.log(FlurryLogger.DUTY_FREE_SCREEN_OPENED,
                    FlurryLogger.P_DIRECTION, FlurryLogger.V_DEPARTURE);
        }

        setTitle(DutyFreeStores.getName(this, store));
        setSubtitle(DutyFreeStores.getDirection(this, store) + " "
                + DutyFreeStores.getType(this, store));
    }

    private void loadData() {
        // Replaces the previous loader, so onStop only stops the latest one.
        getDutyFreeCategories = new GetDutyFreeCategories(store, this);
        getDutyFreeCategories.execute();
    }

    @Override
    public void onLoading(boolean loading) {
        // The empty view is hidden while loading and shown again only by onError or an empty
        // result.
        if (loading) {
            empty.setVisibility(View.INVISIBLE);
        }
        showActionBarProgress(loading);
    }

    @Override
    public void onError(Throwable error) {
        empty.setVisibility(View.VISIBLE);
        Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(List<DutyFreeCategory> result) {
        // A null or empty result shows the empty view and keeps the previous adapter, if there is
        // one.
        if (result != null && !result.isEmpty()) {
            empty.setVisibility(View.INVISIBLE);
            // Sorts the received list in place before it goes to the adapter.
            Collections.sort(result, DutyFreeCategory.COMPARATOR);

            DutyFreeMainCategoryAdapter adapter = new DutyFreeMainCategoryAdapter(this, result);
            listView.setAdapter(adapter);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
        // The clicked category is taken from the adapter at the tapped position and passed with
        // the store code to the subcategory screen.
        DutyFreeCategory category = (DutyFreeCategory) adapter.getItemAtPosition(pos);
        NavHelper.openActivity(this, DutyFreeSubCategoryScreen
                .getIntent(this, store, category));
    }
}
