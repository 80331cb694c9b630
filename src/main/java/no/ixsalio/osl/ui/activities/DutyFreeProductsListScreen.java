/*
 * Lists the products of one store, category and brand, page by page. The intent extras choose the
 * query. Each resume sets a new DutyFreeProductsPaginationAdapter on the list, wrapping an empty
 * DutyFreeProductsAdapter and a GetDutyFreeProductsSync loader for that query. Tapping a product
 * opens DutyFreeProductScreen for the same store.
 */
package no.ixsalio.osl.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.dutyfree.GetDutyFreeProductsSync;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;
import no.ixsalio.osl.ui.adapters.DutyFreeProductsAdapter;
import no.ixsalio.osl.ui.adapters.DutyFreeProductsPaginationAdapter;
import no.ixsalio.osl.utilities.NavHelper;

public class DutyFreeProductsListScreen extends DutyFreeBaseScreen implements DutyFreeProductsAdapter.ClickListener {
    private static final String EXTRA_STORE = "EXTRA_STORE";
    private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    private static final String EXTRA_BRAND = "EXTRA_BRAND";
    private ListView listView;
    private String store;
    private String category;
    private String brand;

    /**
     * The brand is used both in the query and as the screen title.
     */
    public static Intent getIntent(Context from, String storeCode, String category, String brand) {
        Intent intent = new Intent(from, DutyFreeProductsListScreen.class);
        intent.putExtra(EXTRA_STORE, storeCode);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_BRAND, brand);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        store = getIntent().getStringExtra(EXTRA_STORE);
        category = getIntent().getStringExtra(EXTRA_CATEGORY);
        brand = getIntent().getStringExtra(EXTRA_BRAND);

        setContentView(R.layout.duty_category_screen);
        showBackButton();

        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is rebuilt on each resume, so the list starts again from an empty first
        // page.
        loadData();
    }

    private void loadData() {
        // Starts empty; rows are added through the pagination adapter, which owns the loader.
        ArrayList<DutyFreeProduct> itemsList = new ArrayList<>();

        DutyFreeProductsAdapter resultAdapter = new DutyFreeProductsAdapter(this, itemsList, this);

        DutyFreeProductsPaginationAdapter paginationAdapter = new DutyFreeProductsPaginationAdapter(this,
                resultAdapter, new GetDutyFreeProductsSync(store, category, brand));
        listView.setAdapter(paginationAdapter);
        // The title is the brand string passed in the intent.
        setTitle(brand);
    }

    @Override
    public void onClick(DutyFreeProduct item) {
        // The store from this screen's intent is passed on, so the product is fetched again from
        // the same store.
        NavHelper.openActivity(this, DutyFreeProductScreen.getIntent(this, store, item));
    }
}
