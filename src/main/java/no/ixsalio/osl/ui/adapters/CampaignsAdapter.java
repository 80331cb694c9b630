/*
 * Shows campaign banners as full-size image pages in a ViewPager and opens a campaign's action
 * when its page is tapped. instantiateItem builds an ImageView for each page, loads the phone
 * banner into it with a cross-fade, and records which campaign the view belongs to. destroyItem
 * removes both the view and that record. onClick finds the tapped view's campaign, logs its stats
 * name, then opens its action in the external browser or in the in-app web view screen.
 */
package no.ixsalio.osl.ui.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alexvasilkov.android.commons.utils.Intents;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.HashMap;
import java.util.List;

import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.domain.Campaign;
import no.ixsalio.osl.ui.activities.WebViewScreen;

public class CampaignsAdapter extends PagerAdapter implements View.OnClickListener {

    private final List<Campaign> mCampaigns;
    /**
     * Holds only the page views that are currently live, so the one shared click listener can tell
     * which banner was tapped. Entries are added in instantiateItem and dropped in destroyItem.
     */
    private final HashMap<View, Campaign> mMap = new HashMap<>();

    public CampaignsAdapter(List<Campaign> campaigns) {
        mCampaigns = campaigns;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages rather than throwing.
        return mCampaigns == null ? 0 : mCampaigns.size();
    }

    @Override public View instantiateItem(ViewGroup container, int position) {
        Campaign campaign = mCampaigns.get(position);
        ImageView image = new ImageView(container.getContext());

        image.setOnClickListener(this);

        mMap.put(image, campaign);

        Glide.with(image).load(campaign.getBannerImagePhone()).transition(DrawableTransitionOptions.withCrossFade()).into(image);

        container.addView(image, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mMap.remove(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void onClick(View v) {
        Campaign campaign = mMap.get(v);

        FlurryLogger.log(campaign.getStatsName());

        if (campaign.getOpenIn() == Campaign.OpenIn.EXTERNAL) {
            Intents.get(v.getContext()).openWebBrowser(campaign.getAction());
        } else {
            // The cast requires the pager's context to be an Activity.
            WebViewScreen.open((Activity) v.getContext(), campaign.getName(), campaign.getAction());
        }
    }

}
