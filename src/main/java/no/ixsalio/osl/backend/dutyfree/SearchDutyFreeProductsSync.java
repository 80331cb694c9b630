/*
 * Runs a blocking, paged text search for products in one store, converts the response body into
 * product models, and merges in the cached favorites so favorite flags are set. The API handle and
 * the language code are fixed when the instance is constructed, and only the page number changes
 * between calls.
 */
package no.ixsalio.osl.backend.dutyfree;

import java.io.IOException;
import java.util.List;

import no.ixsalio.osl.OslApplication;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;
import no.ixsalio.osl.backend.dutyfree.model.responses.BaseResponse;
import no.ixsalio.osl.backend.dutyfree.model.responses.ProductResponse;

import retrofit2.Call;

public class SearchDutyFreeProductsSync implements DutyFreeProductsRequest {

    private final static int PAGE_SIZE = 25;

    private final String store;
    private final String query;
    private final DutyFreeApiManager.Api api;
    private final String language;

    /**
     * The query comes before the store here, which is the reverse of the field order.
     */
    public SearchDutyFreeProductsSync(final String query, final String store) {
        this.store = store;
        this.query = query;
        this.api = DutyFreeApiManager.get().api();
        this.language = OslApplication.getLanguageCode();
    }

    @Override
    public List<DutyFreeProduct> execute(final int page) throws IOException {
        Call<BaseResponse<ProductResponse>> call = api.searchProducts(query, store, language, PAGE_SIZE, page);
        BaseResponse<ProductResponse> response = call.execute().body();

        List<DutyFreeProduct> dutyFreeProductList = Converters.convert(response, store);
        // Favorites are fetched for each page, so a favorite toggled between pages shows up on the
        // next page.
        List<DutyFreeProduct> dutyFreeFavoritesList = DutyFreeFavoriteCache.get().getAll();

        return DutyFreeFavoriteMerger.merge(dutyFreeProductList, dutyFreeFavoritesList);
    }
}
