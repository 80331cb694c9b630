/*
 * Fetches campaigns from the web service, keeps only those of type WEB, orders them by start date
 * and hands the list to a listener. The static load method builds the task and runs it.
 * doBackgroundTask fills mCampaigns, and onTaskEnded later passes that same list to the listener,
 * so the two steps share it as state.
 */
package no.ixsalio.osl.tasks;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import no.ixsalio.osl.domain.Campaign;
import no.ixsalio.osl.ws.WebServiceHelper;

/**
 * Campaigns loading task.
 */
public class LoadCampaignsTask extends ErrorHandlingTask<LoadCampaignsTask.OnCampaignsLoadedListener> {

    /**
     * Replaced with a new list at the start of each background run, so the listener gets an empty
     * list, not null, when the service returns null.
     */
    private List<Campaign> mCampaigns;


    public static void load(Context context, OnCampaignsLoadedListener listener) {
        new LoadCampaignsTask(context, listener).exec();
    }

    private final OnCampaignsLoadedListener mListener;

    /**
     * Private, so tasks are only created through load.
     */
    private LoadCampaignsTask(Context context, OnCampaignsLoadedListener listener) {
        super(context, listener);
        mListener = listener;
    }

    @Override
    protected void doBackgroundTask() throws IOException {
        mCampaigns = new ArrayList<>();
        List<Campaign> campaigns = WebServiceHelper.get().getCampaigns();

        if (campaigns != null) {
            // Adding only campaigns of type WEB.
            for (Campaign c : campaigns) {
                if (c.getType() == Campaign.Type.WEB) {
                    mCampaigns.add(c);
                }
            }
        }

        // Sorting campaigns
        Collections.sort(mCampaigns, new CampaignComparator());

    }

    @Override
    protected void onTaskEnded(OnCampaignsLoadedListener parent) {
        super.onTaskEnded(parent);
        mListener.onCampaignsLoaded(mCampaigns);
    }

    public interface OnCampaignsLoadedListener {
        void onCampaignsLoaded(List<Campaign> campaigns);
    }

    private static class CampaignComparator implements Comparator<Campaign> {
        @Override
        public int compare(Campaign lhs, Campaign rhs) {
            // Returning only the sign avoids casting the long diff to int: a diff of 4294967296
            // would cast to 0 and wrongly tie two campaigns.
            long diff = lhs.getStartDate() - rhs.getStartDate();
            // i.e. -1, 0 or 1
            return diff < 0 ? -1 : diff > 0 ? 1 : 0;
        }
    }

}
