/*
 * Stand-in for the endless list adapter: wraps a ListAdapter and adds one pending row at the end
 * while there is more to load. When the pending row is shown, showLoad() runs and
 * cacheInBackground() runs on a background thread; then, on the main thread, dismissLoad() runs,
 * followed by appendCachedData() (or onException() if the load threw). Loading goes on while
 * cacheInBackground() (or onException()) returns true.
 */
package com.commonsware.cwac.endless;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {

    private final ListAdapter mWrapped;
    private final Context mContext;
    private final int mPendingResource;

    private View mPendingView;
    private boolean mKeepOnAppending = true;

    public EndlessAdapter(ListAdapter wrapped) {
        this(null, wrapped, 0);
    }

    /**
     * The pending row is inflated from pendingResource.
     */
    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        mContext = context;
        mWrapped = wrapped;
        mPendingResource = pendingResource;

        // Changes of the wrapped adapter's data show in the list at once
        mWrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Runs on a background thread. Returns true if there is more to load after this.
     */
    protected abstract boolean cacheInBackground() throws Exception;

    /**
     * Runs on the main thread after a successful cacheInBackground(), to hand the loaded data to
     * the wrapped adapter.
     */
    protected abstract void appendCachedData();

    /**
     * Runs on the main thread when a load starts.
     */
    protected void showLoad() {
    }

    /**
     * Runs on the main thread when a load ends, before appendCachedData() or onException().
     */
    protected void dismissLoad() {
    }

    /**
     * Runs on the main thread when cacheInBackground() threw. Returns true to try loading again
     * when the pending row is next shown.
     */
    protected boolean onException(View pendingView, Exception e) {
        return false;
    }

    protected ListAdapter getWrappedAdapter() {
        return mWrapped;
    }

    /**
     * The row shown while loading.
     */
    protected View getPendingView(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(mPendingResource, parent, false);
    }

    @Override
    public int getCount() {
        return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isPendingRow(position) ? null : mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingRow(position) ? -1 : mWrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mWrapped.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    /**
     * The pending row is never recycled.
     */
    @Override
    public int getItemViewType(int position) {
        return isPendingRow(position) ? IGNORE_ITEM_VIEW_TYPE : mWrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingRow(position) && mWrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPendingRow(position)) return mWrapped.getView(position, convertView, parent);

        if (mPendingView == null) {
            // The pending row is shown: the next load starts
            mPendingView = getPendingView(parent);
            showLoad();
            new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return mPendingView;
    }

    private boolean isPendingRow(int position) {
        return mKeepOnAppending && position == mWrapped.getCount();
    }

    private class LoadTask extends AsyncTask<Void, Void, Boolean> {

        private Exception mError;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return cacheInBackground();
            } catch (Exception e) {
                mError = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean hasMore) {
            View pendingView = mPendingView;
            mPendingView = null;

            dismissLoad();
            if (mError == null) {
                mKeepOnAppending = hasMore;
                appendCachedData();
            } else {
                mKeepOnAppending = onException(pendingView, mError);
            }
            notifyDataSetChanged();
        }
    }

}
