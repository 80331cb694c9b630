package no.ixsalio.osl.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list that may be null, which counts as empty. Rows are made by
 * createView once and filled by bindView on every use.
 */
public abstract class ItemsAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected List<T> itemsList;

    public ItemsAdapter(Context context, List<T> itemsList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemsList = itemsList;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getItemsList() {
        return itemsList;
    }

    /**
     * The list is kept as passed, not copied.
     */
    public void setItemsList(List<T> itemsList) {
        this.itemsList = itemsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemsList == null ? 0 : itemsList.size();
    }

    @Override
    public T getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }
        bindView(getItem(position), position, convertView);
        return convertView;
    }

    protected abstract View createView(ViewGroup parent);

    protected abstract void bindView(T item, int pos, View convertView);

}
