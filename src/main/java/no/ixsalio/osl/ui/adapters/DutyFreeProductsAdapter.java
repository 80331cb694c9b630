/*
 * Renders duty-free products as rows with an image, a store name and direction, a price block and
 * a favorite star. Taps go either to the caller's ClickListener or to a favorite toggle.
 * createView builds each row once and makes this adapter the click listener for both the row and
 * its star. bindView stamps the current position on both views under the list_item_id tag key.
 * onClick reads that position back, takes the product from itemsList and chooses an action by the
 * tapped view's id. Toggling a favorite flips the product's flag, updates DutyFreeFavoriteService
 * and calls notifyDataSetChanged so the star is redrawn.
 */
package no.ixsalio.osl.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.dutyfree.DutyFreeFavoriteService;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeStores;
import no.ixsalio.osl.ui.widgets.ActiveImageButton;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class DutyFreeProductsAdapter extends ItemsAdapter<DutyFreeProduct> implements View.OnClickListener {

    /**
     * Not null-checked. A null listener throws as soon as a row tap reaches listener.onClick.
     */
    private final ClickListener listener;

    /**
     * Price text is fully opaque when it is the only price, and dimmed to half when it shows the
     * basic price beside a sale price.
     */
    private static final float ALPHA_FULL = 1.0f;
    private static final float ALPHA_HALF = 0.5f;

    public DutyFreeProductsAdapter(Context context, List<DutyFreeProduct> itemList, ClickListener listener) {
        super(context, itemList);
        this.listener = listener;
    }

    public interface ClickListener {
        void onClick(DutyFreeProduct product);
    }

    private class ViewHolder {
        private ImageView image;
        private ActiveImageButton star;
        private TextView store;
        private TextView name;
        private TextView price;
        private TextView priceLabel;
        private TextView sale;
        private View saleLayout;
    }

    @Override
    protected View createView(ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.duty_free_product_item, parent, false);
        TypefaceUtils.setTypefaces(convertView);
        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView)convertView.findViewById(R.id.duty_free_item_image);
        holder.store = (TextView)convertView.findViewById(R.id.duty_free_item_store);
        holder.name = (TextView)convertView.findViewById(R.id.duty_free_item_name);
        holder.price = (TextView)convertView.findViewById(R.id.duty_free_item_price);
        holder.priceLabel = (TextView)convertView.findViewById(R.id.duty_free_item_price_label);
        holder.sale = (TextView)convertView.findViewById(R.id.duty_free_item_sale);
        holder.saleLayout = convertView.findViewById(R.id.duty_free_item_sale_layout);
        holder.star = (ActiveImageButton)convertView.findViewById(R.id.duty_free_item_star);

        // onClick forwards a tap on the row only if the row root's id is duty_free_item_layout.
        // Any other id falls to the default branch and the tap is ignored.
        convertView.setOnClickListener(this);
        convertView.setTag(holder);

        holder.star.setOnClickListener(this);
        // The holder goes in the default tag slot, while positions go under the separate
        // list_item_id key, so the two never overwrite each other.
        holder.star.setTag(holder);
        return convertView;
    }

    @Override
    protected void bindView(DutyFreeProduct item, int position, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Rewritten on every bind because rows are recycled, so a click always resolves to the
        // product now displayed.
        convertView.setTag(R.id.list_item_id, position);
        holder.star.setTag(R.id.list_item_id, position);

        Glide.with(holder.image).load(item.getImageUrl()).apply(RequestOptions.errorOf(R.drawable.duty_no_image)).transition(DrawableTransitionOptions.withCrossFade()).into(holder.image);
        // Produces text such as "name, direction" from the two DutyFreeStores lookups on the same
        // store value.
        holder.store.setText(DutyFreeStores.getName(getContext(), item.getStore()) + ", " + DutyFreeStores.getDirection(getContext(), item.getStore()));
        holder.name.setText(item.getName());

        // A null basic price means no discount: the sale block is hidden and the current price
        // shows at full alpha under the no-discount label. Otherwise the sale field gets the
        // current price and the price field gets the dimmed basic price. Both branches set
        // visibility, text and alpha, so a recycled row never keeps the previous product's state.
        if (item.getBasicPrice() == null) {
            holder.saleLayout.setVisibility(View.GONE);
            holder.price.setText(item.getPriceFormatted());
            holder.price.setAlpha(ALPHA_FULL);
            holder.priceLabel.setAlpha(ALPHA_FULL);
            holder.priceLabel.setText(R.string.duty_free_no_discount);
        } else {
            holder.saleLayout.setVisibility(View.VISIBLE);
            holder.sale.setText(item.getPriceFormatted());
            holder.price.setText(item.getBasicPriceFormatted());
            holder.price.setAlpha(ALPHA_HALF);
            holder.priceLabel.setAlpha(ALPHA_HALF);
            holder.priceLabel.setText(R.string.duty_free_price);
        }

        holder.star.setActive(item.isFavorite());
    }

    @Override
    public void onClick(View v) {
        // Unboxes the position written by bindView, and uses it to index itemsList.
        int position = (Integer) v.getTag(R.id.list_item_id);
        DutyFreeProduct product = itemsList.get(position);
        switch (v.getId()) {
            case R.id.duty_free_item_layout:
                listener.onClick(product);
                break;
            case R.id.duty_free_item_star:
                toggleProductSavedState(product);
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * The product's own flag is changed as well as the service, because bindView draws the star
     * from isFavorite, not from the service.
     */
    private void toggleProductSavedState(DutyFreeProduct product) {

        if (product.isFavorite()) {
            product.setIsFavorite(false);
            DutyFreeFavoriteService.get().remove(product);
        } else {
            product.setIsFavorite(true);
            DutyFreeFavoriteService.get().add(product);
        }
        // Rebinds the visible rows so the star shows the new favorite state.
        notifyDataSetChanged();
    }
}
