/*
 * Frame layout that wraps the inflated label layout with one title text and pads its bottom so it
 * sits above a map marker. setData shows the item's title, or hides the text when the title is
 * null.
 */
package no.ixsalio.osl.backend.entity.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import no.ixsalio.osl.R;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class LabelOverlayView<Item extends OverlayItem> extends FrameLayout {

	private View mainView;

	private TextView title;

	public LabelOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LabelOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor inflates the layout and finds the title, which setData needs; the two
	 * framework constructors leave both fields null.
	 */
	public LabelOverlayView(Context context, int viewOffset) {

		super(context);
		setPadding(0, 0, 0, viewOffset);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the root's own layout attributes are dropped and the
		// wrap-content params below apply instead.
		mainView = inflater.inflate(R.layout.label, null);
		TypefaceUtils.setTypefaces(mainView);

		title = (TextView) mainView.findViewById(R.id.label);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		params.gravity = android.view.Gravity.NO_GRAVITY;

		addView(mainView, params);

	}

	public void setData(Item item) {

		mainView.setVisibility(View.VISIBLE);
		if (item.getTitle() != null) {
			title.setVisibility(View.VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}

	}
}
