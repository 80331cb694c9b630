/*
 * Lists promotions in a vertical RecyclerView. On each resume where the inherited need2Update flag
 * is set, getPromotions fetches XML from the URL resource and parses it with PromotionsParser.
 * UpdateDataListener stores the parsed list through DBDataManager, then attaches a fresh
 * PromotionAdapter built from the same list.
 */
package no.ixsalio.osl.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alexvasilkov.android.commons.utils.Views;

import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.PromotionItem;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.backend.parsers.PromotionsParser;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.backend.tasks.GetXMLObject;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.ui.adapters.PromotionAdapter;

public class PromotionsScreen extends OslActivity {


	private UpdateDataListener updateDataListener;
    private RecyclerView mRecyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotions);
		setTitle(R.string.promotion_screen_top_bar_title);
		showBackButton();
		updateDataListener = new UpdateDataListener();
        mRecyclerView  = Views.find(this, R.id.promotions_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		FlurryLogger.log(FlurryLogger.PROMOTION_SCREEN_OPENED);
	}

	@Override
    protected void onResume() {
	    super.onResume();
	    // Without the flag, the list keeps whatever adapter it already has.
	    if (need2Update) { // if have to update data
		    getPromotions();
	    }
    }
    protected void getPromotions() {
        new GetXMLObject<>(new PromotionsParser(), updateDataListener).executeTask(getString(R.string.promotions_screen_url));
    }

    private class UpdateDataListener extends AbstractUpdateListener<PromotionItem> {

        public UpdateDataListener() {
	        super(PromotionsScreen.this, null);
	        useList = true;
        }

        @Override
        public void showProgress(boolean show) {
            showActionBarProgress(show);
        }

	    @Override
	    public void manageListDataInBackground(List<PromotionItem> itemList) {
		    // Writes the parsed items through the content resolver before the list is shown.
		    DBDataManager.updatePromotions(getContentResolver(), itemList);
	    }

	    @Override
	    public void updateListData(List<PromotionItem> itemList) {
		    // A new adapter is built for each load and replaces the previous one.
		    PromotionAdapter mAdapter = new PromotionAdapter(itemList);
		    mRecyclerView.setAdapter(mAdapter);
	    }
    }
}
