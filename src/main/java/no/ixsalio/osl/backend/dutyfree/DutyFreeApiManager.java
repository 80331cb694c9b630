/*
 * Builds one shared Retrofit client for the duty-free backend and exposes its typed Api. The base
 * URL passes through ServerSetting.url and replies are parsed with Gson. Callbacks of enqueued
 * calls are posted to the main thread's Handler, so request classes can update the UI directly
 * from them. On API level 24 the HTTP client is limited to TLS 1.2 with three AES-128-GCM cipher
 * suites; other levels keep OkHttp's default connection specs.
 */
package no.ixsalio.osl.backend.dutyfree;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import no.ixsalio.osl.backend.dutyfree.model.DutyFreeCategory;
import no.ixsalio.osl.backend.dutyfree.model.responses.BaseResponse;
import no.ixsalio.osl.backend.dutyfree.model.responses.ProductResponse;
import no.ixsalio.osl.backend.dutyfree.model.responses.SubCategoriesResponse;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import no.ixsalio.osl.ws.ServerSetting;

class DutyFreeApiManager {

    /**
     * Created lazily by get() and then reused, so every request class shares one client and one
     * Api.
     */
    private static DutyFreeApiManager instance;
    private Api api;

    public static DutyFreeApiManager get() {
        if (instance == null) {
            instance = new DutyFreeApiManager();
        }
        return instance;
    }

    private DutyFreeApiManager() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Android N SSL-fix
        if (Build.VERSION.SDK_INT == 24) {
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();

            builder.connectionSpecs(Collections.singletonList(cs));
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://dutyfree-prod.backend.example/dutyfree/"))
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        api = retrofit.create(Api.class);
    }

    Api api() {
        return api;
    }


    interface Api {

        @GET("categories")
        Call<List<DutyFreeCategory>> getCategories(@Query("store") String store,
                                                   @Query("language") String language);

        @GET("subcategories")
        Call<SubCategoriesResponse> getSubCategories(@Query("store") String store,
                                                     @Query("category") String category,
                                                     @Query("language") String language,
                                                     @Query("pagesize") int pageSize);

        /**
         * pagesize and pagenumber select one page of the products in a category and subcategory.
         */
        @GET("products")
        Call<BaseResponse<ProductResponse>> getProducts(@Query("store") String store,
                                                        @Query("category") String category,
                                                        @Query("subcategory") String subCategory,
                                                        @Query("language") String language,
                                                        @Query("pagesize") int pageSize,
                                                        @Query("pagenumber") int pageNumber);

        @GET("product/details")
        Call<ProductResponse> getDetails(@Query("store") String store,
                                         @Query("product") String product,
                                         @Query("language") String language);

        /**
         * Takes the search text first, unlike the store-first order of the other methods, so
         * callers must keep the argument order straight.
         */
        @GET("product/search")
        Call<BaseResponse<ProductResponse>> searchProducts(@Query("query") String query,
                                                           @Query("store") String store,
                                                           @Query("language") String language,
                                                           @Query("pagesize") int pageSize,
                                                           @Query("pagenumber") int pagenumber);

    }

}
