/*
 * Fills a list of shops where each row shows a category icon, the shop name rendered from HTML and
 * the category text. createView builds a row and stores a holder in the view's tag, and bindView
 * refills that holder and records the row position under list_item_id. The caller passes one click
 * listener, which is attached to every row, so that listener must read the position tag to know
 * which shop was tapped.
 */
package no.ixsalio.osl.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.ShopItem;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class ShopsListAdapter extends ItemsAdapter<ShopItem> {

	private View.OnClickListener clickListenerFace;

	public ShopsListAdapter(Context context, View.OnClickListener clickListenerFace, List<ShopItem> shopItems) {
		super(context, shopItems);
		this.clickListenerFace = clickListenerFace;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView category;
	}

	@Override
	protected View createView(ViewGroup parent) {
		// Inflating with a null root means the layout params on the layout's root element are not
		// applied.
		View view = inflater.inflate(R.layout.shopping_screen_list_item, null);
		TypefaceUtils.setTypefaces(view);
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.shopping_screen_item_icon);
		holder.name = (TextView) view.findViewById(R.id.shopping_screen_item_name);
		holder.category = (TextView) view.findViewById(R.id.shopping_screen_item_category);

		// The same listener instance is shared by all rows, so it cannot tell rows apart without
		// the position tag set in bindView.
		view.setOnClickListener(clickListenerFace);
		view.setTag(holder);

		return view;
	}

	@Override
	protected void bindView(ShopItem item, int pos, View convertView) {
		// The cast relies on the view having been created by createView, which put the holder in
		// the plain tag.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// The position is stored under its own key so that it does not replace the holder kept in
		// the plain tag.
		convertView.setTag(R.id.list_item_id, Integer.valueOf(pos));

		holder.icon.setImageResource(getCategoryIcon(item.getCategory()));
		// Html.fromHtml turns markup and character entities in the name into styled text.
		holder.name.setText(Html.fromHtml(item.getName()));
		holder.category.setText(item.getCategory());
	}

	/**
	 * Maps a category label to an icon by comparing it with localized string resources, so the
	 * category must match the current locale's text exactly. Bar and any unmatched category keep
	 * the bar icon. Several categories share icons: coffeeshop and fast food both give the fast
	 * food icon, and delicatess and gifts both give the gift icon.
	 */
	private int getCategoryIcon(String category) {
		int iconRes = R.drawable.shops_icon_bar;

		if (!category.equals(context.getString(R.string.shop_screen_category_bar))) {
			if (category.equals(context.getString(R.string.shop_screen_category_books))) {
				iconRes = R.drawable.shops_icon_books;
			} else if (category.equals(context.getString(R.string.shop_screen_category_duty_free))) {
				iconRes = R.drawable.shops_icon_duty_free;
			} else if (category.equals(context.getString(R.string.shop_screen_category_electronics))) {
				iconRes = R.drawable.shops_icon_electronics;
			} else if (category.equals(context.getString(R.string.shop_screen_category_fashion))) {
				iconRes = R.drawable.shops_icon_fashion;
			} else if (category.equals(context.getString(R.string.shop_screen_category_delicatess))) {
				iconRes = R.drawable.shops_icon_gift;
			} else if (category.equals(context.getString(R.string.shop_screen_category_fast_food))) {
				iconRes = R.drawable.shops_icon_fast_food;
			} else if (category.equals(context.getString(R.string.shop_screen_category_coffeeshop))) {
				iconRes = R.drawable.shops_icon_fast_food;
			} else if (category.equals(context.getString(R.string.shop_screen_category_gifts))) {
				iconRes = R.drawable.shops_icon_gift;
			} else if (category.equals(context.getString(R.string.shop_screen_category_kiosk))) {
				iconRes = R.drawable.shops_icon_kiosk;
			} else if (category.equals(context.getString(R.string.shop_screen_category_perfume))) {
				iconRes = R.drawable.shops_icon_perfume_cosmetics;
			} else if (category.equals(context.getString(R.string.shop_screen_category_restaurants))) {
				iconRes = R.drawable.shops_icon_restaurant;
			} else if (category.equals(context.getString(R.string.shop_screen_category_watches))) {
				iconRes = R.drawable.shops_icon_watches_jewerly;
			}
		}
		return iconRes;
	}
}
