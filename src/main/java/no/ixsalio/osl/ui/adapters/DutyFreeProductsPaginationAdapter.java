/*
 * Supplies pages of duty-free products to PaginationAdapter by running the stored request for the
 * page number asked for.
 */
package no.ixsalio.osl.ui.adapters;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import no.ixsalio.osl.backend.dutyfree.DutyFreeProductsRequest;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;

public class DutyFreeProductsPaginationAdapter extends PaginationAdapter<DutyFreeProduct> {

    private DutyFreeProductsRequest request;

    public DutyFreeProductsPaginationAdapter(Context context, ItemsAdapter<DutyFreeProduct> adapter, DutyFreeProductsRequest request) {
        super(context, adapter);
        this.request = request;
    }

    @Override
    protected List<DutyFreeProduct> fetchMoreItems(int page) {
        // An IOException is swallowed and null is returned. PaginationAdapter treats null as no
        // more items, so a network failure ends pagination for this adapter.
        List<DutyFreeProduct> response = null;

        try {
            response = request.execute(page);
        } catch (IOException ignore) {
        }

        return response;
    }
}
