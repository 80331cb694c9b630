/*
 * Shows duty-free main categories as rows with just a name. createView inflates the category row
 * layout, hides its count field and stores a holder in the view's tag. bindView reads that holder
 * back and sets the category name from itemsList at the given position.
 */
package no.ixsalio.osl.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeCategory;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class DutyFreeMainCategoryAdapter extends ItemsAdapter<DutyFreeCategory> {


    public DutyFreeMainCategoryAdapter(Context context, List<DutyFreeCategory> itemsList) {
        super(context, itemsList);
    }

    @Override
    protected View createView(ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        View convertView = inflater.inflate(R.layout.duty_free_category_list_item, parent, false);
        TypefaceUtils.setTypefaces(convertView);
        holder.label = (TextView) convertView.findViewById(R.id.category_name);
        // The same layout also has a count field, which this list does not fill. It is hidden once
        // per created row, so recycled rows stay hidden without being touched again in bindView.
        convertView.findViewById(R.id.category_count).setVisibility(View.GONE);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void bindView(DutyFreeCategory item, int pos, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.label.setText(itemsList.get(pos).getName());
    }

    private class ViewHolder {
        private TextView label;
    }
}
