/*
 * Lists the departure and arrival duty-free stores. On every resume the full store list is fetched
 * from a URL built from two string resources. The listener narrows it to the two stores with the
 * ids "OsloMain" and "OsloArr", which become the list adapter. Tapping a row opens the category
 * screen for that store, and the action bar button opens the quotas screen with its duty-free
 * button hidden.
 */
package no.ixsalio.osl.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.json_model.duty_free.DutyStore;
import no.ixsalio.osl.backend.entity.json_model.duty_free.Stores;
import no.ixsalio.osl.backend.interfaces.AbstractCategoryListener;
import no.ixsalio.osl.backend.tasks.GetDutyStores;
import no.ixsalio.osl.ui.adapters.DutyFreeDirectionsAdapter;
import no.ixsalio.osl.utilities.NavHelper;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class DutyFreeDirectionsScreen extends DutyFreeBaseScreen implements AdapterView.OnItemClickListener {
	
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duty_free_screen);
        TypefaceUtils.setTypefaces(this);
		setTitle(R.string.duty_free_title);
		showBackButton();
		setActionBarTextButton(getString(R.string.shopping_screen_quoatas), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DutyFreeDirectionsScreen.this, QuotasScreen.class);
                intent.putExtra(QuotasScreen.EXTRA_HIDE_DUTY_FREE_BUTTON, true);
                NavHelper.openActivity(DutyFreeDirectionsScreen.this, intent);
				need2Update = true;
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The fetch repeats on each resume, so the list is rebuilt when returning from the quotas
		// or category screens.
		new GetDutyStores<Stores>(Stores.class, new StoresUpdateListener()).executeTask(getStoresUrl());
	}

	private String getStoresUrl() {
		// The two resources are joined with no separator, so any slash between them has to be part
		// of one of the strings.
		return getString(R.string.d_f_Base_url) + getString(R.string.d_f_getStores_readfrom_p);
	}
	
	private class StoresUpdateListener extends AbstractCategoryListener<Stores> {

		public StoresUpdateListener() {
			super(DutyFreeDirectionsScreen.this, null);
		}

		@Override
		public void showProgress(boolean progress) {
			showActionBarProgress(progress);
		}

		@Override
		public void updateData(Stores returnedObj) {
			List<DutyStore> stores = getDirections(returnedObj.stores);

			listView.setAdapter(new DutyFreeDirectionsAdapter(DutyFreeDirectionsScreen.this, stores));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		DutyStore dutyStore = (DutyStore) adapterView.getItemAtPosition(pos);
		Intent intent = new Intent(this, DutyFreeMainCategoryScreen.class);
		// putExtra only accepts an object like this when DutyStore is Serializable or Parcelable.
		intent.putExtra("duty_store", dutyStore);
		NavHelper.openActivity(this, intent);
	}
	
	/**
	 * Mutates its input: filterItems runs on the list first, and the chosen stores are renamed in
	 * place. If an id appears more than once, the last match wins. The result is a fixed-size list
	 * of two, departure first, then arrival.
	 */
	private static List<DutyStore> getDirections(List<DutyStore> listObj) {
	    filterItems(listObj);

	    DutyStore departure = null, arrival = null;
        for (DutyStore d : listObj) {
            if (d.id.equals("OsloMain")) departure = d;
            if (d.id.equals("OsloArr")) arrival = d;
	    }
	    
	    List<DutyStore> listDirections = Arrays.asList(departure, arrival);

	    for (DutyStore store : listDirections) {
	        store.name = fixDirectionCategoryName(store.name);
	        store.nameeng = fixDirectionCategoryName(store.nameeng);
	    }
	    
	    return listDirections;
	}

}
