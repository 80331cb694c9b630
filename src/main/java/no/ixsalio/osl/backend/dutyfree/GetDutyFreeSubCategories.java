/*
 * Loads the subcategory facets for a store and category asynchronously and reports loading state,
 * result or error through a caller-supplied callback. execute reports loading true before it
 * queues the call, and each Retrofit outcome reports loading false before it delivers a result or
 * an error. stop clears the callback, and the null checks inside the Retrofit callbacks then drop
 * a response that arrives later.
 */
package no.ixsalio.osl.backend.dutyfree;

import java.util.List;

import no.ixsalio.osl.OslApplication;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeSubCategory;
import no.ixsalio.osl.backend.dutyfree.model.responses.SubCategoriesResponse;

import retrofit2.Call;
import retrofit2.Response;

public class GetDutyFreeSubCategories {

    /**
     * Only one product per page is requested, because the code reads only the subcategory facets
     * from the response and not its product list.
     */
    private final static int PAGE_SIZE = 1;

    private final String store;
    private final String category;
    /**
     * Not final because stop() sets it to null to detach the caller.
     */
    private Callback<List<DutyFreeSubCategory>> callback;
    private final DutyFreeApiManager.Api api;

    public GetDutyFreeSubCategories(final String store, final String category,
                                    final Callback<List<DutyFreeSubCategory>> callback) {
        this.store = store;
        this.category = category;
        this.callback = callback;
        this.api = DutyFreeApiManager.get().api();
    }

    public void execute() {
        // The language is read on every execute, whereas the product requests capture it when they
        // are constructed.
        String language = OslApplication.getLanguageCode();
        Call<SubCategoriesResponse> call = api.getSubCategories(store, category, language, PAGE_SIZE);

        // Loading is reported before the call is queued; both outcomes below end it with
        // onLoading(false).
        callback.onLoading(true);

        call.enqueue(new retrofit2.Callback<SubCategoriesResponse>() {
            @Override
            public void onResponse(final Call<SubCategoriesResponse> call, final Response<SubCategoriesResponse> response) {
                if (callback != null) {
                    callback.onLoading(false);

                    // Any exception thrown while converting or delivering the result is passed to
                    // onError instead of escaping on the callback thread.
                    try {
                        callback.onResult(Converters.convert(response.body()));
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }
            }

            @Override
            public void onFailure(final Call<SubCategoriesResponse> call, final Throwable t) {
                if (callback != null) {
                    callback.onLoading(false);
                    callback.onError(t);
                }
            }
        });
    }

    /**
     * After this call, pending responses are ignored, and a later execute would call onLoading on
     * a null callback.
     */
    public void stop() {
        this.callback = null;
    }
}
