/*
 * Loads the duty-free category list for one store, in the app's language, and reports it through a
 * Callback. execute() signals loading and enqueues the Retrofit call. When the call returns on the
 * main thread, it ends loading and passes on either the body or the error. stop() detaches the
 * callback so that a late reply is dropped.
 */
package no.ixsalio.osl.backend.dutyfree;

import java.util.List;

import no.ixsalio.osl.OslApplication;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeCategory;

import retrofit2.Call;
import retrofit2.Response;

public class GetDutyFreeCategories {

    private final String store;
    private final DutyFreeApiManager.Api api;

    private Callback<List<DutyFreeCategory>> callback;


    public GetDutyFreeCategories(String store, Callback<List<DutyFreeCategory>> callback) {
        this.store = store;
        this.callback = callback;
        this.api = DutyFreeApiManager.get().api();
    }

    public void execute() {
        String language = OslApplication.getLanguageCode();

        // Called before the enqueue, so callback must still be set when execute() runs.
        callback.onLoading(true);

        api.getCategories(store, language).enqueue(
                new retrofit2.Callback<List<DutyFreeCategory>>() {
                    @Override
                    public void onResponse(Call<List<DutyFreeCategory>> call,
                                           Response<List<DutyFreeCategory>> response) {
                        // The null check makes any reply that arrives after stop() do nothing.
                        // response.body() is passed on as is, so an unsuccessful HTTP reply
                        // delivers null rather than an error. An exception thrown by onResult is
                        // sent to onError.
                        if (callback != null) {
                            callback.onLoading(false);
                            try {
                                callback.onResult(response.body());
                            } catch (Exception exception) {
                                callback.onError(exception);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<DutyFreeCategory>> call,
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
