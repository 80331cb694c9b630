/*
 * Lists providers with their phone numbers, each row having a call button that opens the dialer
 * with that row's number filled in. The two arrays are parallel: index i of providerNames pairs
 * with index i of providerNumbers. The row count comes from providerNames alone, so
 * providerNumbers must be at least as long. getView recycles rows through a ViewHolder and writes
 * the current position into the call button's tag, which the shared click listener reads back to
 * choose the number.
 */
package no.ixsalio.osl.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import no.ixsalio.osl.R;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class CarListAdapter extends BaseAdapter {

    private final String[] providerNames;
    private final String[] providerNumbers;
    private final LayoutInflater inflater;
    /**
     * Computed once in the constructor. Devices without telephony get no call button at all.
     */
    private boolean hasPhoneFeature;

    private final View.OnClickListener callButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This tag is rewritten on every getView call, so on a recycled row it holds the
            // position now shown, not the one the row was created for.
            int position = (Integer) view.getTag();
            // ACTION_DIAL only fills in the dialer and does not place the call, so it needs no
            // call permission.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + providerNumbers[position]));
            view.getContext().startActivity(callIntent);
        }
    };

    public CarListAdapter(Activity ctx, String[] providerNames, String[] providerNumbers) {
        this.providerNames = providerNames;
        this.providerNumbers = providerNumbers;
        inflater = LayoutInflater.from(ctx);
        hasPhoneFeature = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    @Override
    public int getCount() {
        return providerNames.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not provider data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.car_screen_list_item, parent, false);
            TypefaceUtils.setTypefaces(convertView);

            holder.name = (TextView) convertView.findViewById(R.id.car_screen_list_item_name);
            holder.number = (TextView) convertView.findViewById(R.id.car_screen_list_item_number);
            holder.callButton = convertView.findViewById(R.id.car_screen_list_item_button);

            holder.callButton.setOnClickListener(callButtonClickListener);
            // Set only when a row is created. That is enough because hasPhoneFeature never changes
            // after construction.
            holder.callButton.setVisibility(hasPhoneFeature ? View.VISIBLE : View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Must run for fresh and recycled rows alike. For example, a row first built for position
        // 0 and reused for position 12 has to dial providerNumbers[12].
        holder.callButton.setTag(position);
        holder.name.setText(providerNames[position]);
        holder.number.setText(providerNumbers[position]);
        return convertView;
    }

    private static class ViewHolder {
        private TextView name;
        private TextView number;
        private View callButton;
    }

}
