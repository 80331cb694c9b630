/*
 * Runs favourite-list actions off the main thread and reports the resulting list to registered
 * listeners. Each public call starts a Task whose doInBackground applies one action to
 * DutyFreeFavoriteCache. Its onPostExecute then copies the list and notifies every listener. Tasks
 * are started through AndroidSupportHelper.executeInParallel.
 */
package no.ixsalio.osl.backend.dutyfree;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.utilities.AndroidSupportHelper;

public class DutyFreeFavoriteService {

    private static DutyFreeFavoriteService instance;

    private List<Listener> listeners = new ArrayList<>();


    private DutyFreeFavoriteService() {
    }

    public static synchronized DutyFreeFavoriteService get() {
        if (instance == null) {
            instance = new DutyFreeFavoriteService();
        }
        return instance;
    }

    /**
     * Registering also triggers a GET, so the new listener receives the current list. Every other
     * registered listener is notified at the same time.
     */
    public void register(Listener listener) {
        listeners.add(listener);
        new Task(Action.GET).executeTask();
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }


    /**
     * The event is logged before the task is queued, even when the product is already a favourite.
     */
    public void add(DutyFreeProduct product) {
        FlurryLogger.log(FlurryLogger.DUTY_FREE_ITEM_ADDED_TO_NOTES);
        new Task(product, Action.ADD).executeTask();
    }

    public void remove(DutyFreeProduct product) {
        new Task(product, Action.REMOVE).executeTask();
    }

    public void clear() {
        new Task(Action.CLEAR).executeTask();
    }


    /**
     * Called only from onPostExecute, which AsyncTask runs on the main thread.
     */
    private void notify(List<DutyFreeProduct> changedList) {
        for (Listener listener : listeners) {
            listener.onChanged(changedList);
        }
    }


    public interface Listener {
        void onChanged(List<DutyFreeProduct> products);
    }

    private enum Action {GET, ADD, REMOVE, CLEAR}

    /**
     * product is null for GET and CLEAR, which do not use it. The list returned by doInBackground
     * is the cache's own list.
     */
    private class Task extends AsyncTask<Void, Void, List<DutyFreeProduct>> {

        private final DutyFreeProduct product;
        private final Action action;

        Task(Action action) {
            this(null, action);
        }

        Task(DutyFreeProduct product, Action action) {
            this.product = product;
            this.action = action;
        }

        @Override
        protected List<DutyFreeProduct> doInBackground(Void... params) {
            DutyFreeFavoriteCache cache = DutyFreeFavoriteCache.get();
            List<DutyFreeProduct> list;

            switch (action) {
                case GET:
                    list = cache.getAll();
                    break;
                case ADD:
                    list = cache.save(product);
                    break;
                case REMOVE:
                    list = cache.remove(product);
                    break;
                case CLEAR:
                    list = cache.clear();
                    break;
                default:
                    throw new RuntimeException("Unknown Action " + action);
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<DutyFreeProduct> list) {
            // Listeners get a copy: later actions change the cache's own list on other threads.
            List<DutyFreeProduct> copy;
            synchronized (DutyFreeFavoriteCache.get()) {
                copy = new ArrayList<>(list);
            }
            DutyFreeFavoriteService.this.notify(copy);
        }

        public AsyncTask<Void, Void, List<DutyFreeProduct>> executeTask(Void... params) {
            return AndroidSupportHelper.executeInParallel(this, params);
        }

    }

}
