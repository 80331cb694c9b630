/*
 * Loads the details of one product for a store in the app's language, converts them with
 * Converters and reports the result through a Callback. stop() detaches the callback so that later
 * replies are ignored.
 */
package no.ixsalio.osl.backend.dutyfree;

import no.ixsalio.osl.OslApplication;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;
import no.ixsalio.osl.backend.dutyfree.model.responses.ProductResponse;

import retrofit2.Call;
import retrofit2.Response;

public class GetDutyFreeProduct {

    private final String store;
    private final String product;
    private final DutyFreeApiManager.Api api;

    private Callback<DutyFreeProduct> callback;

    public GetDutyFreeProduct(String store, String product, Callback<DutyFreeProduct> callback) {
        this.store = store;
        this.product = product;
        this.callback = callback;
        this.api = DutyFreeApiManager.get().api();
    }

    public void execute() {
        String language = OslApplication.getLanguageCode();

        // Called before the enqueue, so callback must still be set when execute() runs.
        callback.onLoading(true);

        api.getDetails(store, product, language).enqueue(new retrofit2.Callback<ProductResponse>() {
            @Override
            public void onResponse(Call<ProductResponse> call,
                                   Response<ProductResponse> response) {
                if (callback != null) {
                    callback.onLoading(false);
                    try {
                        // Converters.convert reads fields of the body, so a reply without a body
                        // throws here. That exception reaches onError instead of onResult.
                        callback.onResult(Converters.convert(response.body(), store));
                    } catch (Exception exception) {
                        callback.onError(exception);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProductResponse> call,
                                  Throwable exception) {
                if (callback != null) {
                    callback.onLoading(false);
                    callback.onError(exception);
                }
            }
        });

    }

    public void stop() {
        callback = null;
    }

}
