/*
 * Keeps one manager per map language string, holding that language's shops in memory once loaded.
 * loadShops ignores calls while a load is running, sends SHOPS_LOADED at once if shops are cached,
 * and otherwise posts a sticky SHOPS_LOADING event and starts a ShopsLoadingTask. That task
 * reports back through onShopsLoaded, which stores the result, clears the loading flag and sticky
 * event, and announces SHOPS_LOADED. Listeners then read shops through findShopById.
 */
package no.ixsalio.osl.map.logic;

import com.azcltd.fluffyevents.EventsBus;

import java.util.HashMap;
import java.util.Map;

import no.ixsalio.osl.map.MapApplicationHolder;
import no.ixsalio.osl.map.R;
import no.ixsalio.osl.map.domain.MapShop;
import no.ixsalio.osl.map.logic.task.ShopsLoadingTask;

public class MapShopsManager implements ShopsLoadingTask.Callback {

    private static Map<String, MapShopsManager> sInstanceMap = new HashMap<String, MapShopsManager>();

    private final String mLangCode;
    private MapShop[] mShops;
    private boolean mLoading = false;

    private MapShopsManager(String langCode) {
        mLangCode = langCode;
    }

    /**
     * The language is read on every call, so a change to the map_language resource gives a
     * different manager with its own empty cache.
     */
    public static MapShopsManager get() {
        String lang = MapApplicationHolder.getAppContext().getString(R.string.map_language);
        MapShopsManager manager = sInstanceMap.get(lang);
        if (manager == null) {
            manager = new MapShopsManager(lang);
            sInstanceMap.put(lang, manager);
        }
        return manager;
    }

    public void loadShops() {
        if (!mLoading) {
            if (mShops == null) {
                mLoading = true;
                // Sticky, so listeners that register after the load starts still see that it is in
                // progress until onShopsLoaded removes it.
                EventsBus.sendSticky(MapModuleEvents.SHOPS_LOADING);
                new ShopsLoadingTask(mLangCode, this).exec();
            } else {
                EventsBus.send(MapModuleEvents.SHOPS_LOADED);
            }
        }
    }

    /**
     * Linear scan over the cached shops. It returns null both before loading finishes and when no
     * shop has that id.
     */
    public MapShop findShopById(int shopId) {
        if (mShops != null) {
            for (MapShop shop : mShops) {
                if (shop.getId() == shopId) {
                    return shop;
                }
            }
        }
        return null;
    }

    @Override
    public void onShopsLoaded(MapShop[] shops) {
        mShops = shops;
        mLoading = false;
        EventsBus.removeSticky(MapModuleEvents.SHOPS_LOADING);
        // A null result sends no SHOPS_LOADED event and leaves the cache empty, so the next
        // loadShops call fetches again.
        if (mShops != null) {
            EventsBus.send(MapModuleEvents.SHOPS_LOADED);
        }
    }
}
