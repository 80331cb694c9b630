/*
 * Lists the saved duty free favorites, which arrive through onChanged from the base class's
 * service registration. The user can open a product, share the list as plain text, or clear it
 * after a confirmation popup. Clearing runs from the clear button to a popup shown with
 * CLEAR_LIST_REQUEST. Its OK result comes back through onActivityResult, which clears the service
 * and leaves the screen.
 */
package no.ixsalio.osl.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.dutyfree.DutyFreeFavoriteService;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeStores;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.ui.adapters.DutyFreeProductsAdapter;
import no.ixsalio.osl.ui.adapters.ItemsAdapter;
import no.ixsalio.osl.ui.fragments.popup.PopupCustomViewFragment;
import no.ixsalio.osl.utilities.NavHelper;
import no.ixsalio.osl.utilities.PopupItem;

/**
 * Screen to display duty free favorites.
 *
 */
public class DutyFreeFavoritesScreen extends DutyFreeBaseScreen implements DutyFreeProductsAdapter.ClickListener {

    /**
     * Ties the confirmation popup to its result in onActivityResult.
     */
    private static final int CLEAR_LIST_REQUEST = 278;

    private View clearListBtn;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duty_free_favorites_screen);

        setTitle(R.string.duty_free_favorites);
        showBackButton();
        setActionBarImageButton(R.drawable.ic_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFavorites();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        clearListBtn = findViewById(R.id.clearListBtn);
        clearListBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CLEAR_LIST_REQUEST:
                // Only an OK answer clears the list, and the screen then goes back.
                if (resultCode == Activity.RESULT_OK) {
                    DutyFreeFavoriteService.get().clear();
                    onBackPressed();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onChanged(List<DutyFreeProduct> products) {
        super.onChanged(products);

        // A new adapter is built for each change, replacing the list contents as a whole.
        DutyFreeProductsAdapter adapter = new DutyFreeProductsAdapter(this, products, this);
        listView.setAdapter(adapter);

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        clearListBtn.setVisibility(products.size() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void shareFavorites() {
        // Nothing is shared before the first onChanged sets an adapter, or when the list is empty.
        if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.duty_free_share_subject));

        sendIntent.putExtra(Intent.EXTRA_TEXT,
                composeShareMessage(((ItemsAdapter) listView.getAdapter()).getItemsList()));

        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent,
                getString(R.string.duty_free_share_msg_title)));

        FlurryLogger.log(FlurryLogger.DUTY_FREE_NOTES_SHARED);
    }

    @Override
    public void onClick(DutyFreeProduct product) {
        NavHelper.openActivity(this, DutyFreeProductScreen
                .getIntent(this, product.getStore(), product));
    }

    @Override
    public void onClick(View view) {
        // Lets the base class handle the favorites button before checking for the clear button.
        super.onClick(view);

        if (view.getId() == R.id.clearListBtn) {
            PopupItem popupItem = new PopupItem();
            popupItem.setCustomLayout(R.layout.any_popup_dialog);
            popupItem.putCustomField(R.id.messageTxt, getString(R.string.duty_free_dialog_clear_favorites));
            // The popup's answer is delivered to onActivityResult under CLEAR_LIST_REQUEST.
            PopupCustomViewFragment.show(this, CLEAR_LIST_REQUEST, popupItem);
        }
    }

    private String composeShareMessage(List<DutyFreeProduct> products) {
        StringBuilder builder = new StringBuilder();

        // Title
        builder.append(getString(R.string.duty_free_share_subject)).append("\n");

        // Each product gets its own store header, so two products from one store repeat the same
        // direction and type line.
        for (DutyFreeProduct product : products) {
            builder.append("\n").
                    append(DutyFreeStores.getDirection(this, product.getStore())).
                    append(" ").append(DutyFreeStores.getType(this, product.getStore())).
                    append("\n");

            // Product name and cost
            builder.append(composeShareProductMessage(product));
        }

        return builder.toString();
    }

    private String composeShareProductMessage(DutyFreeProduct product) {
        // A product named Gin priced 299 becomes "• Gin (299 NOK)", with the price printed as
        // getPrice returns it.
        return "\u2022 " + product.getName() + " (" + product.getPrice() + " NOK)";
    }

}
