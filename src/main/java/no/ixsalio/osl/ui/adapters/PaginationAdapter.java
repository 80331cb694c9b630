/*
 * Wraps an ItemsAdapter in an EndlessAdapter so a list loads further pages on demand.
 * cacheInBackground fetches the next page through the subclass's fetchMoreItems, and
 * appendCachedData merges that page into the items gathered so far and hands the result to the
 * wrapped adapter. The fetched page passes between the two methods through previousItems. The page
 * counter starts at 0 and advances only after a non-empty page, and a null or empty page stops
 * further loading.
 */
package no.ixsalio.osl.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.utilities.TypefaceUtils;

abstract class PaginationAdapter<T> extends EndlessAdapter {

    private final View mPendingView;

    private List<T> previousItems;
    private List<T> mAllItems;
    private int page;

    @SuppressLint("InflateParams")
    PaginationAdapter(Context context, ItemsAdapter<T> adapter) {
        super(adapter);

        // One pending row is inflated up front and returned for every request for a pending view.
        mPendingView = LayoutInflater.from(context).inflate(R.layout.pending_list_item, null);
        TypefaceUtils.setTypefaces(mPendingView);

    }

    @Override protected void showLoad() {
    }

    @Override protected void dismissLoad() {
    }

    @Override protected final boolean cacheInBackground() {
        // EndlessAdapter runs this off the UI thread, so fetchMoreItems may block. Example: the
        // first call asks for page 0. If it returns 20 items, page becomes 1 and loading
        // continues. If page 1 comes back empty, hasMore is false and page stays 1.
        previousItems = fetchMoreItems(page);

        boolean hasMore;
        if (previousItems == null || previousItems.isEmpty()) {
            hasMore = false;
        } else {
            page++;
            hasMore = true;
        }
        return hasMore;
    }

    @Override protected final void appendCachedData() {
        // Builds a fresh list instead of appending to mAllItems, so the list already handed to the
        // wrapped adapter is never changed in place.
        ArrayList<T> items = new ArrayList<>();

        if (mAllItems != null) {
            items.addAll(mAllItems);
        }

        if (previousItems != null) {
            items.addAll(previousItems);
        }

        // Cleared so the same page cannot be appended a second time.
        previousItems = null;
        mAllItems = items;

        getWrappedAdapter().setItemsList(items);
    }

    @Override public ItemsAdapter<T> getWrappedAdapter() {
        // The unchecked cast holds because the constructor only accepts an ItemsAdapter.
        return (ItemsAdapter<T>) super.getWrappedAdapter();
    }

    @Override protected final View getPendingView(ViewGroup parent) {
        return mPendingView;
    }

    protected abstract List<T> fetchMoreItems(int page);

}
