/*
 * Keeps the favourite duty-free products in memory. The list is loaded once from the app
 * preferences as Gson JSON and written back as JSON after each change. Every access method is
 * synchronized and loads the list first, and each returns the cached list itself rather than a
 * copy.
 */
package no.ixsalio.osl.backend.dutyfree;

import com.alexvasilkov.android.commons.prefs.Preferences;
import com.alexvasilkov.android.commons.utils.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;

class DutyFreeFavoriteCache {

    private static final String KEY_PRODUCTS = "key.duty.free.products";

    private static DutyFreeFavoriteCache instance;
    private List<DutyFreeProduct> cache;

    static DutyFreeFavoriteCache get() {
        if (instance == null) {
            instance = new DutyFreeFavoriteCache();
        }
        return instance;
    }


    private DutyFreeFavoriteCache() {
    }

    synchronized List<DutyFreeProduct> getAll() {
        loadCacheIfNeeded();
        return cache;
    }

    /**
     * A product already present by equals is ignored and nothing is written.
     */
    synchronized List<DutyFreeProduct> save(DutyFreeProduct item) {
        loadCacheIfNeeded();
        if (!cache.contains(item)) {
            cache.add(item);
            saveCache();
        }
        return cache;
    }

    /**
     * Writes only when an item was actually removed.
     */
    synchronized List<DutyFreeProduct> remove(DutyFreeProduct item) {
        loadCacheIfNeeded();
        if (cache.remove(item)) {
            saveCache();
        }
        return cache;
    }

    synchronized List<DutyFreeProduct> clear() {
        loadCacheIfNeeded();
        cache.clear();
        saveCache();
        return cache;
    }


    private void saveCache() {
        Preferences.prefs().edit()
                .putString(KEY_PRODUCTS, GsonHelper.toJson(cache))
                .apply();
    }

    /**
     * Loads only once. A missing key gives an empty list; otherwise the stored JSON is parsed, and
     * the TypeToken keeps the element type so the items come back as DutyFreeProduct.
     */
    private void loadCacheIfNeeded() {
        if (cache != null) return;

        String jsonCache = Preferences.prefs().getString(KEY_PRODUCTS, null);
        if (jsonCache == null) {
            cache = new ArrayList<>();
        } else {
            Type listType = new TypeToken<List<DutyFreeProduct>>() {
            }.getType();
            cache = GsonHelper.fromJson(jsonCache, listType);
        }
    }

}
