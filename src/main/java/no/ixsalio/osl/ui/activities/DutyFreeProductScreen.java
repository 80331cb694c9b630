/*
 * Shows one duty-free product. The product passed in the launching intent is drawn at once, and
 * each resume starts a GetDutyFreeProduct request for the same store and product code, whose
 * result is drawn again through the same bind method. The request is stopped in onPause. Loading
 * state drives the action bar progress bar, and errors appear as a short toast. The star button
 * flips the favorite flag on the product object from the intent and adds that product to
 * DutyFreeFavoriteService or removes it from there.
 */
package no.ixsalio.osl.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.dutyfree.DutyFreeFavoriteService;
import no.ixsalio.osl.backend.dutyfree.GetDutyFreeProduct;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeStores;
import no.ixsalio.osl.ui.widgets.ActiveImageButton;

/**
 * Single product screen.
 */
public class DutyFreeProductScreen extends DutyFreeBaseScreen
        implements no.ixsalio.osl.backend.dutyfree.Callback<DutyFreeProduct> {

    /**
     * Full alpha is used for a normal price. Half alpha fades the original price and its label
     * when a discounted price is shown next to them.
     */
    private static final float ALPHA_FULL = 1.0F;
    private static final float ALPHA_HALF = 0.5F;

    /**
     * Intent extra keys, read back in onCreate, so launch intents should come from getIntent
     * below.
     */
    private static final String EXTRA_STORE = "EXTRA_STORE";
    private static final String EXTRA_PRODUCT = "EXTRA_PRODUCT";
    /**
     * A new request is created in every onResume and stopped in onPause.
     */
    private GetDutyFreeProduct getDutyFreeProduct;
    private TextView name;
    private TextView price;
    private TextView sale;
    private TextView priceLabel;
    private View saleLayout;
    /**
     * Store and product code are kept from the intent so that onResume can fetch the product
     * again.
     */
    private String store;
    private String productCode;
    private ImageView image;
    private TextView storeText;
    private ActiveImageButton star;

    /**
     * The product is read back with getSerializableExtra, so it travels as a Serializable copy,
     * not as the caller's object.
     */
    public static Intent getIntent(Context from, String storeCode, DutyFreeProduct productToDisplay) {
        Intent intent = new Intent(from, DutyFreeProductScreen.class);
        intent.putExtra(EXTRA_STORE, storeCode);
        intent.putExtra(EXTRA_PRODUCT, productToDisplay);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.duty_free_product_screen);

        setTitle(R.string.duty_free_product_details);
        showBackButton();

        image = (ImageView) findViewById(R.id.duty_free_item_image);
        storeText = (TextView) findViewById(R.id.duty_free_item_store);
        name = (TextView) findViewById(R.id.duty_free_item_name);
        saleLayout = findViewById(R.id.duty_free_item_sale_layout);
        price = (TextView) findViewById(R.id.duty_free_item_price);
        priceLabel = (TextView) findViewById(R.id.duty_free_item_price_label);
        sale = (TextView) findViewById(R.id.duty_free_item_sale);
        star = (ActiveImageButton) findViewById(R.id.duty_free_item_star);

        store = getIntent().getStringExtra(EXTRA_STORE);
        // The product extra must be present: its code is read on the next line with no null check.
        final DutyFreeProduct product = (DutyFreeProduct) getIntent().getSerializableExtra(EXTRA_PRODUCT);
        productCode = product.getCode();
        star.setActive(product.isFavorite());

        // The toggle reads and writes the flag on this intent copy. bind never touches the star,
        // so a later onResult does not change its state.
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product.isFavorite()) {
                    product.setIsFavorite(false);
                    star.setActive(false);
                    DutyFreeFavoriteService.get().remove(product);
                } else {
                    product.setIsFavorite(true);
                    star.setActive(true);
                    DutyFreeFavoriteService.get().add(product);
                }
            }
        });

        // Binding the intent data right away fills the screen before the network result arrives.
        bind(product);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh request on every resume, so the data is reloaded, for example after returning
        // from another screen.
        getDutyFreeProduct = new GetDutyFreeProduct(store, productCode, this);
        getDutyFreeProduct.execute();
    }

    @Override
    protected void onPause() {
        // Stops the request that onResume created and stored in the field.
        getDutyFreeProduct.stop();

        super.onPause();
    }

    private void bind(DutyFreeProduct item) {
        // The big image, or the small one when there is no big image, is loaded with a placeholder
        // on error. The placeholder is set directly only when both are null.
        if (item.getImageBig() != null || item.getImage() != null) {
            Glide.with(image)
                    .load(item.getImageBig() != null ? item.getBigImageUrl() : item.getImageUrl())
                    .apply(RequestOptions.errorOf(R.drawable.duty_no_image))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(image);
        } else {
            image.setImageResource(R.drawable.duty_no_image);
        }

        // Store name and direction are looked up by the item's store code and joined with a comma.
        storeText.setText(DutyFreeStores.getName(this, item.getStore()) + ", "
                + DutyFreeStores.getDirection(this, item.getStore()));
        name.setText(item.getName());

        // Without a basic price, the sale row is hidden and the price is shown at full alpha with
        // the no-discount label. With a basic price, the sale row shows the current price, and the
        // price field shows the basic price faded to half. Both branches set alpha explicitly
        // because bind runs again on each result and the views keep their previous alpha.
        if (item.getBasicPrice() == null) {
            saleLayout.setVisibility(View.GONE);
            price.setText(item.getPriceFormatted());
            price.setAlpha(ALPHA_FULL);
            priceLabel.setAlpha(ALPHA_FULL);
            priceLabel.setText(R.string.duty_free_no_discount);
        } else {
            saleLayout.setVisibility(View.VISIBLE);
            sale.setText(item.getPriceFormatted());
            price.setText(item.getBasicPriceFormatted());
            price.setAlpha(ALPHA_HALF);
            priceLabel.setAlpha(ALPHA_HALF);
            priceLabel.setText(R.string.duty_free_price);
        }
    }

    @Override
    public void onLoading(boolean isLoading) {
        // Loading state is shown only as the action bar progress indicator.
        showActionBarProgress(isLoading);
    }

    @Override
    public void onError(Throwable error) {
        // The toast shows the throwable's toString, which is its class name and message.
        Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(DutyFreeProduct result) {
        // The fetched product redraws the texts and image; the favorite star stays as set from the
        // intent.
        bind(result);
    }
}
