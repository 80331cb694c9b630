/*
 * Binds a list of promotion entries to RecyclerView rows that show an image, title, description,
 * store, current price and an optional earlier price. Each row's child views are looked up once in
 * the holder when the row is created, and binding only refills them, so every visibility set
 * during binding has to be set both ways for recycled rows. The image is loaded asynchronously
 * with Glide while a progress view is shown, and the load callback hides that view when loading
 * finishes.
 */
package no.ixsalio.osl.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.utils.Views;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.PromotionItem;
import no.ixsalio.osl.map.utils.GlideHelper;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder> {

    private final List<PromotionItem> mPromotions;

    public PromotionAdapter(List<PromotionItem> promotions) {
        mPromotions = promotions;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data is available.
        return mPromotions == null ? 0 : mPromotions.size();
    }

    @Override
    public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take the parent's layout params,
        // while RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_promotion_item, parent, false);
        // Fonts are applied once per inflated row rather than on every bind.
        TypefaceUtils.setTypefaces(view);
        return new PromotionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PromotionViewHolder holder, int position) {
        PromotionItem data = mPromotions.get(position);

        // Price before
        String priceBefore = data.getPrice();

        // Setting image
        holder.imageProgress.setVisibility(View.VISIBLE);
        // The progress view was made visible just before this call because a recycled row may
        // still have it hidden from an earlier load. It stays up until the listener's onFinished
        // runs.
        Glide.with(holder.imageView).load(data.getImageUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new GlideHelper.Callback() {
                    @Override
                    protected void onFinished() {
                        holder.imageProgress.setVisibility(View.INVISIBLE);
                    }
                }).into(holder.imageView);

        // Setting labels
        holder.titleTextView.setText(data.getTitle());
        holder.descTextView.setText(data.getDescription());
        holder.storeTextView.setText(data.getStoreName());
        holder.priceNowTextView.setText(data.getNiceprice());
        holder.priceBeforeTextView.setText(priceBefore);

        // Hide before price if no value is provided
        boolean hasBeforePrice = !TextUtils.isEmpty(priceBefore) && !"-".equals(priceBefore);
        // For example, "-" or an empty string hides both the earlier price and its divider, while
        // any other text, such as "199", shows them. GONE also removes their space from the row.
        holder.priceBeforeLayout.setVisibility(hasBeforePrice ? View.VISIBLE : View.GONE);
        holder.priceDivider.setVisibility(hasBeforePrice ? View.VISIBLE : View.GONE);

    }

    static class PromotionViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;
        final View imageProgress;
        final TextView titleTextView, descTextView, storeTextView, priceNowTextView,
                priceBeforeTextView;
        final View priceBeforeLayout, priceDivider;

        /**
         * Every child is found once here, so later binds reuse these references instead of
         * searching the layout again.
         */
        PromotionViewHolder(View view) {
            super(view);
            imageView = Views.find(view, R.id.promotion_item_image);
            imageProgress = Views.find(view, R.id.promotion_item_progress);
            titleTextView = Views.find(view, R.id.promotion_item_title);
            descTextView = Views.find(view, R.id.promotion_item_description);
            storeTextView = Views.find(view, R.id.promotion_item_store);
            priceNowTextView = Views.find(view, R.id.promotion_item_price_now_textview);
            priceBeforeLayout = Views.find(view, R.id.promotion_item_price_before_layout);
            priceBeforeTextView = Views.find(view, R.id.promotion_item_price_before_textview);
            priceDivider = Views.find(view, R.id.promotion_item_price_divider);
        }

    }

}
