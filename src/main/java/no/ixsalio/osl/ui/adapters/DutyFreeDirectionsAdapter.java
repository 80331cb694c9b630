/*
 * Supplies the rows of a list of duty-free stores: each row shows the store's localized name and a
 * departure icon when the store id is "OsloMain", otherwise an arrival icon. Rows are inflated
 * once and then recycled by the list, and a holder kept as the view's default tag saves the child
 * lookups on reuse.
 */
package no.ixsalio.osl.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.json_model.duty_free.DutyStore;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class DutyFreeDirectionsAdapter extends BaseAdapter {

    /**
     * Backing list, kept as the caller's own list, so later changes to it show up after the list
     * view is refreshed.
     */
    protected List<DutyStore> listObjs = new ArrayList<>();
    protected LayoutInflater inflater;
    protected Context context;
    protected int itemListId;

    public DutyFreeDirectionsAdapter(Context context, List<DutyStore> listObjs) {
        this.listObjs = listObjs;
        inflater = LayoutInflater.from(context);
        this.context = context;
        itemListId = R.id.list_item_id;
    }

    @Override
    public int getCount() {
        return listObjs.size();
    }

    @Override
    public Object getItem(int position) {
        return listObjs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.duty_free_img_list_item, parent, false);
            // use 'TypefaceUtils' to set custom fonts
            TypefaceUtils.setTypefaces(convertView);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.category_name);
            holder.image = (ImageView) convertView.findViewById(R.id.direction_icon);

            // Stores the position under a keyed tag, separate from the holder tag, and only when
            // the row is first inflated; a recycled row keeps the position it was created for.
            convertView.setTag(itemListId, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Exact, case-sensitive match; any other id, for example "oslomain", gets the arrival
        // icon.
        if (listObjs.get(position).id.equals("OsloMain")) {
            holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_flight_departure));
        } else {
            holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_flight_arrival));
        }

        holder.label.setText(listObjs.get(position).getNameLocalized());
        return convertView;
    }

    private class ViewHolder {
        public TextView label;
        public ImageView image;
    }
}
