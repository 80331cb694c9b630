/*
 * Fetches one page of duty-free products for a store, category and subcategory with a blocking
 * request, converts the response body into product models, then merges them with the cached
 * favorites so favorite flags are set. The API handle and the language code are captured once in
 * the constructor, so an instance keeps the language that was active when it was created. execute
 * blocks the calling thread until the response arrives.
 */
package no.ixsalio.osl.backend.dutyfree;

import java.io.IOException;
import java.util.List;

import no.ixsalio.osl.OslApplication;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;
import no.ixsalio.osl.backend.dutyfree.model.responses.BaseResponse;
import no.ixsalio.osl.backend.dutyfree.model.responses.ProductResponse;

import retrofit2.Call;

public class GetDutyFreeProductsSync implements DutyFreeProductsRequest {

    /**
     * Sent as the page size on every request, so page n asks for 25 products.
     */
    private final static int PAGE_SIZE = 25;

    private final String store;
    private final String category;
    private final String subcategory;
    private final DutyFreeApiManager.Api api;
    private final String language;

    public GetDutyFreeProductsSync(final String store, final String category, final String subcategory) {
        this.store = store;
        this.category = category;
        this.subcategory = subcategory;
        this.api = DutyFreeApiManager.get().api();
        this.language = OslApplication.getLanguageCode();
    }

    @Override
    public List<DutyFreeProduct> execute(final int page) throws IOException {
        Call<BaseResponse<ProductResponse>> call = api
                .getProducts(store, category, subcategory, language, PAGE_SIZE, page);

        // Only the body is read here; the HTTP status code is not inspected.
        BaseResponse<ProductResponse> response = call.execute().body();

        List<DutyFreeProduct> dutyFreeProductList = Converters.convert(response, store);
        // The favorites are read again for each page, so every page reflects the cache as it is at
        // that moment.
        List<DutyFreeProduct> dutyFreeFavoritesList = DutyFreeFavoriteCache.get().getAll();

        return DutyFreeFavoriteMerger.merge(dutyFreeProductList, dutyFreeFavoritesList);
    }

}
