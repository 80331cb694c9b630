/*
 * Stand-in for the commons library's list adapter: a BaseAdapter over a list (null counts as
 * empty). Subclasses make a row in createView and fill it in bindView, which runs on every use.
 */
package com.alexvasilkov.android.commons.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemsAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<T> mItemsList;

    public ItemsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The list is kept as given, not copied.
     */
    public void setItemsList(List<T> itemsList) {
        mItemsList = itemsList;
        notifyDataSetChanged();
    }

    public List<T> getItemsList() {
        return mItemsList;
    }

    @Override
    public int getCount() {
        return mItemsList == null ? 0 : mItemsList.size();
    }

    @Override
    public T getItem(int pos) {
        return mItemsList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        T item = getItem(pos);
        View view = convertView == null ? createView(item, pos, parent, mInflater) : convertView;
        bindView(item, pos, view);
        return view;
    }

    protected abstract View createView(T item, int pos, ViewGroup parent, LayoutInflater inflater);

    protected abstract void bindView(T item, int pos, View view);

}
