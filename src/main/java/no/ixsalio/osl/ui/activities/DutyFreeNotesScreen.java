/*
 * Shows the saved duty-free notes grouped by store. On every resume the notes are loaded, and the
 * listener groups them by corrected store name into prodListMap, then builds a sectioned adapter
 * with one section per store. The share button turns the same map into plain text. The clear
 * button opens a confirmation popup, and its result comes back in onActivityResult under
 * CLEAR_LIST_REQUEST. prodListMap and adapter are assigned only by the load listener.
 */
package no.ixsalio.osl.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.json_model.duty_free.Product;
import no.ixsalio.osl.backend.entity.json_model.duty_free.Products;
import no.ixsalio.osl.backend.interfaces.AbstractCategoryListener;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.backend.tasks.LoadDutyFreeNotes;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.ui.adapters.DutyFreeNotesAdapter;
import no.ixsalio.osl.ui.adapters.SectionedAdapter;
import no.ixsalio.osl.ui.fragments.popup.PopupCustomViewFragment;
import no.ixsalio.osl.utilities.PopupItem;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class DutyFreeNotesScreen extends DutyFreeBaseScreen {
	private ListView listView;
	private LinkedHashMap<String, List<Product>> prodListMap; 
	private SectionedAdapter adapter;
	private View clearListBtn;

	/**
	 * Identifies the confirmation popup's result; any other request code is passed to the
	 * superclass.
	 */
	private static final int CLEAR_LIST_REQUEST = 278;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duty_notes_screen);
        TypefaceUtils.setTypefaces(this);
		setTitle(R.string.duty_free_notes);
		showBackButton();
		setActionBarImageButton(R.drawable.ic_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareNotes();
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		clearListBtn = findViewById(R.id.clearListBtn);
		clearListBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		new LoadDutyFreeNotes(this, new ProductsListener()).executeTask();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case CLEAR_LIST_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					// Runs only after the popup is confirmed. Notes are emptied and deleted from the
					// database, the count of 0 hides the clear button, and the screen is left.
					prodListMap.clear();
					DBDataManager.deleteDutyFreeNotes(getContentResolver());  
					adapter.notifyDataSetChanged();
					onUpdateNotesCount(0);
					onBackPressed();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	
	private void shareNotes() {
		// Nothing is shared before the first load or when there are no notes, which also keeps
		// prodListMap from being read while still null.
		if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
			return;
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.duty_share_subj));
		sendIntent.putExtra(Intent.EXTRA_TEXT, formNotes4Share(prodListMap));
		sendIntent.setType("text/plain");		
		startActivity(Intent.createChooser(sendIntent, getString(R.string.duty_share_msg_title)));
        FlurryLogger.log(FlurryLogger.DUTY_FREE_NOTES_SHARED);
	}

	private class ProductsListener extends AbstractCategoryListener<Products> {

		public ProductsListener() {
			super(DutyFreeNotesScreen.this, null);
		}

		@Override
		public void showProgress(boolean progress) {
			showActionBarProgress(progress);
		}

		@Override
		public void updateData(Products returnedObj) {
			// The button is only ever shown here; it is hidden through onUpdateNotesCount(0).
			if (returnedObj.products.size() > 0) {
				clearListBtn.setVisibility(View.VISIBLE);
			}
			
			// A fresh map on each load replaces the old sections. LinkedHashMap keeps stores in
			// first-seen order: notes A (store X), B (store Y) and C (store X) give X: [A, C],
			// then Y: [B].
			prodListMap = new LinkedHashMap<String, List<Product>>();
			for (Product product : returnedObj.products) {
				String categoryName = DutyFreeBaseScreen.fixDirectionCategoryName(product.getStoreNameLocalized());
				if (!prodListMap.containsKey(categoryName)) {
					prodListMap.put(categoryName, new ArrayList<Product>());
				}
				prodListMap.get(categoryName).add(product);
			}
			
			// The adapter is rebuilt from the new map, and onActivityResult later refreshes this
			// same instance.
			adapter = new SectionedAdapter(DutyFreeNotesScreen.this);
			for (String section : prodListMap.keySet()) {
				adapter.addSection(section, new DutyFreeNotesAdapter(DutyFreeNotesScreen.this, prodListMap.get(section)));
			}
			listView.setAdapter(adapter);
		}
		
	}
	
	@Override
	protected void onUpdateNotesCount(int count) {
		super.onUpdateNotesCount(count);
		
		if (count == 0) {
			clearListBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		// The superclass handles its own views first; this class adds only the clear button.
		super.onClick(view);
		switch (view.getId()) {
			case R.id.clearListBtn:
				PopupItem popupItem = new PopupItem();
				popupItem.setCustomLayout(R.layout.any_popup_dialog);
				popupItem.putCustomField(R.id.messageTxt, getString(R.string.duty_notes_clean_msg));
				PopupCustomViewFragment.show(this, CLEAR_LIST_REQUEST, popupItem);
				break;
		}
	}
	
    /**
     * For one store X holding a note A priced 199, the result is the subject line, a blank line,
     * "X:", a blank line, then "• A (199 NOK)" followed by a blank line.
     */
    private String formNotes4Share(LinkedHashMap<String, List<Product>> mapObj) {
        StringBuilder str = new StringBuilder();
        Set<String> sections = mapObj.keySet();
        str.append(getString(R.string.duty_share_subj)).append("\n").append("\n");
        for (String storeName : sections) {
        	str.append(storeName).append(":").append("\n").append("\n");
        	for (Product product : mapObj.get(storeName)) {
        		str.append("\u2022").append(" ").append(composeShareMsg(product)).append("\n").append("\n");
        	}
        }
        return str.toString();
    }	
	
	private String composeShareMsg(Product product) {
		// The price is printed as stored, and the currency is always written as NOK.
		return product.name + " (" + product.price + " NOK)";
	}

}
