/*
 * Lists the sub-categories of one duty-free category in a store. onResume starts a
 * GetDutyFreeSubCategories request. Its callbacks toggle the empty view and the action bar
 * progress, and a non-empty result is sorted by DutyFreeSubCategory.COMPARATOR and shown through a
 * new adapter. Tapping a row opens DutyFreeProductsListScreen for the category code and the row's
 * brand name. The search button opens DutyFreeSearchScreen for the same store.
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
import no.ixsalio.osl.backend.dutyfree.GetDutyFreeSubCategories;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeCategory;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeSubCategory;
import no.ixsalio.osl.ui.adapters.DutyFreeSubCategoryAdapter;
import no.ixsalio.osl.utilities.NavHelper;

/**
 * Sub-category list of a duty-free category.
 */
public class DutyFreeSubCategoryScreen extends DutyFreeBaseScreen implements AdapterView.OnItemClickListener,
        no.ixsalio.osl.backend.dutyfree.Callback<List<DutyFreeSubCategory>> {

    private static final String EXTRA_STORE = "EXTRA_STORE";
    private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    private ListView listView;
    private View empty;
    private GetDutyFreeSubCategories getDutyFreeSubCategories;
    private String store;
    private DutyFreeCategory category;

    public static Intent getIntent(Context from, String storeToOpen, DutyFreeCategory category) {
        Intent intent = new Intent(from, DutyFreeSubCategoryScreen.class);
        intent.putExtra(EXTRA_STORE, storeToOpen);
        intent.putExtra(EXTRA_CATEGORY, category);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        store = getIntent().getStringExtra(EXTRA_STORE);
        // The category extra must be present: its name becomes the title a few lines below.
        category = (DutyFreeCategory) getIntent().getSerializableExtra(EXTRA_CATEGORY);

        setContentView(R.layout.duty_category_screen);
        showBackButton();
        setActionBarImageButton(R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavHelper.openActivity(DutyFreeSubCategoryScreen.this, DutyFreeSearchScreen.getIntent(DutyFreeSubCategoryScreen.this, store));
            }
        });
        setTitle(category.getName());

        // The empty view is shown on error or for an empty result and hidden while loading.
        empty = findViewById(android.R.id.empty);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadData();
    }

    @Override
    protected void onStop() {
        // Stops the request that loadData stored in the field during onResume.
        getDutyFreeSubCategories.stop();

        super.onStop();
    }

    @Override
    public void onLoading(boolean isLoading) {
        // Hiding the empty view during loading keeps it from showing over an old state. Only error
        // or an empty result make it visible again.
        if (isLoading) {
            empty.setVisibility(View.INVISIBLE);
        }
        showActionBarProgress(isLoading);
    }

    @Override
    public void onError(Throwable error) {
        empty.setVisibility(View.VISIBLE);
        Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(List<DutyFreeSubCategory> result) {
        // Null and empty results are both treated as empty. Any adapter already set on the list is
        // left in place.
        if (result == null || result.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
        } else {
            // Sorts the received list in place before it is handed to the adapter.
            Collections.sort(result, DutyFreeSubCategory.COMPARATOR);
            DutyFreeSubCategoryAdapter adapter = new DutyFreeSubCategoryAdapter(this, result);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
        DutyFreeSubCategory subcategory = (DutyFreeSubCategory) adapter.getItemAtPosition(pos);
        // The sub-category's brand name is passed as the brand filter, which the products list
        // also shows as its title.
        NavHelper.openActivity(this, DutyFreeProductsListScreen.getIntent(this, store,
                category.getCode(), subcategory.getBrandName()));
    }

    private void loadData() {
        // Each call replaces the stored request, so onStop stops the latest one.
        getDutyFreeSubCategories = new GetDutyFreeSubCategories(store, category.getCode(), this);
        getDutyFreeSubCategories.execute();
    }
}
