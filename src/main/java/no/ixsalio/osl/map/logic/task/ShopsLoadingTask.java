package no.ixsalio.osl.map.logic.task;

import no.ixsalio.osl.map.MapApplicationHolder;
import no.ixsalio.osl.map.domain.MapShop;
import no.ixsalio.osl.map.logic.MapModuleErrorHandlingTask;
import no.ixsalio.osl.map.logic.MapModuleWebService;

/**
 * This task gets the list of shops,
 * and calls the callback at the end of the task with the shops array.
 */
public final class ShopsLoadingTask extends MapModuleErrorHandlingTask<Void> {
    /**
     * Callbacks to get the shops list
     */
    public interface Callback {
        /**
         * Calls to get the shops list
         *
         * @param shops List of the shops
         */
        void onShopsLoaded(MapShop[] shops);
    }

    private MapShop[] mShops;

    private final String mLang;

    private final Callback mCallback;

    /**
     * Creates new ShopsLoadingTask object
     *
     * @param lang     Language to load the shops in
     * @param callback Receives the loaded shops when the task ends
     */
    public ShopsLoadingTask(final String lang, final Callback callback) {
        // Application context rather than an activity, so the task holds no screen while it runs;
        // the parent is null.
        super(MapApplicationHolder.getAppContext(), null);
        // Parent is null above, so callbacks must not be skipped for a null parent, or mCallback
        // would never be called.
        setSkipCallbacksIfParentIsNull(false);

        mLang = lang;
        mCallback = callback;
    }

    @Override
    protected void doBackgroundTask() throws Exception {
        mShops = MapModuleWebService.getShops(mLang);
    }

    @Override
    protected void onTaskEnded(final Void parent) {
        super.onTaskEnded(parent);
        // mShops stays null if doBackgroundTask never assigned it.
        mCallback.onShopsLoaded(mShops);
    }
}
