/*
 * Shows duty-free subcategories as rows with a brand name and an item count, using the category
 * row layout with its count field kept visible. createView stores the holder in the view's tag,
 * and bindView reads it back and fills both fields from itemsList at the given position.
 */
package no.ixsalio.osl.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeSubCategory;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class DutyFreeSubCategoryAdapter extends ItemsAdapter<DutyFreeSubCategory> {


    public DutyFreeSubCategoryAdapter(Context context, List<DutyFreeSubCategory> itemsList) {
        super(context, itemsList);
    }

    @Override
    protected View createView(ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        View convertView = inflater.inflate(R.layout.duty_free_category_list_item, parent, false);
        TypefaceUtils.setTypefaces(convertView);
        holder.label = (TextView) convertView.findViewById(R.id.category_name);
        holder.count = (TextView) convertView.findViewById(R.id.category_count);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void bindView(DutyFreeSubCategory item, int pos, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.label.setText(itemsList.get(pos).getBrandName());
        // The int is turned into a String first. Passing a bare int to TextView.setText would
        // treat it as a string resource id.
        holder.count.setText(String.valueOf(itemsList.get(pos).getCount()));
    }

    private class ViewHolder {
        private TextView label;
        private TextView count;
    }
}
