/*
 * Base for itemized map overlays that show one tappable text label above the selected marker.
 * Tapping an item records its index and item, shows or reuses a single LabelOverlayView at the
 * item's point and animates the map there; touching the label calls onLabelTap, which subclasses
 * override. When several such overlays share the map, showing a label hides the labels of the
 * others.
 */
package no.ixsalio.osl.backend.entity.map;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

import no.ixsalio.osl.R;

public abstract class AbstractLabelOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private LabelOverlayView<Item> labelView;
	private View touchView;
	private MapView mapView;
	private Item currentLabel;
	private int currentLabelIndex;
	// bottom padding of the label, defaults to the marker height
	private int viewOffset = 0;

	/**
	 * Leaves mapView null and viewOffset 0, while onTap and showLabel use mapView, which only the
	 * other constructor sets.
	 */
	public AbstractLabelOverlay(Drawable defaultMaker) {
		super(defaultMaker);
	}

	public AbstractLabelOverlay(Drawable defaultMaker, MapView mapView) {
		super(defaultMaker);
		this.mapView = mapView;
		viewOffset = defaultMaker.getIntrinsicHeight();
	}

	@Override
	protected boolean onTap(int index) {
		currentLabelIndex = index;
		// createItem is the subclass lookup; the label is shown and the map animated only when it
		// returns an item, and super.onTap runs either way.
		currentLabel = createItem(index);
		if (currentLabel != null) {
			showLabel();
			mapView.getController().animateTo(currentLabel.getPoint());
		}
		return super.onTap(index);
	}

	/**
	 * Set the the offset amount for the created label if the standard is to large
	 * 
	 * @param offset
	 */
	public void setViewBottomOffest(int offset) {
		viewOffset = offset;
	}

	public int getLabelBottomOffset() {
		return viewOffset;
	}

	protected void removeLabel() {
		currentLabelIndex--;
	}

	/**
	 * 
	 * @return LabelOverlayView with extending views
	 */
	private LabelOverlayView<Item> createLabelOverlayView() {
		return new LabelOverlayView<Item>(mapView.getContext(), viewOffset);
	}

	protected boolean onLabelTap(int index, Item item) {
		return false;
	}

	public Item getFocus() {
		return currentLabel;
	}

	/**
	 * Null hides the current label and any item shows it, without changing currentLabelIndex.
	 */
	public void setFocus(Item item) {
		currentLabel = item;

		if (currentLabel == null) {
			hideLabel();
		} else {
			showLabel();
		}
	}

	/**
	 * Show the label
	 * 
	 * @return true if the label view already existed, false if it was created now
	 */
	private boolean showLabel() {
		boolean labelViewExisted = false;
		if (labelView == null) {
			labelView = createLabelOverlayView();
			touchView = labelView.findViewById(R.id.labelLayout);
			touchView.setOnTouchListener(labelTouchListener);
		} else {
			labelViewExisted = true;
		}

		// The view stays GONE while its data and position change and becomes VISIBLE once both are
		// set.
		labelView.setVisibility(View.GONE);

		List<Overlay> mapOverlays = mapView.getOverlays();

		if (mapOverlays.size() > 1) {
			hideOtherLabels(mapOverlays);
		}

		if (currentLabel != null) {

			labelView.setData(currentLabel);

		}

		GeoPoint point = currentLabel.getPoint();
		// BOTTOM_CENTER anchors the label's bottom edge at the point, and the view's bottom
		// padding of viewOffset lifts the text above the marker.
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);

		params.mode = MapView.LayoutParams.MODE_MAP;

		labelView.setVisibility(View.VISIBLE);

		// The first call adds the view to the map; later calls only move it by replacing its
		// layout params.
		if (labelViewExisted) {
			labelView.setLayoutParams(params);
		} else {
			mapView.addView(labelView, params);
		}
		return labelViewExisted;
	}

	private View.OnTouchListener labelTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = true;

			Drawable d = v.getBackground();
			// The pressed look is driven by hand on the background drawable: DOWN sets the pressed
			// state, UP clears it and reports the tap with the stored index and item.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int[] states = { android.R.attr.state_pressed };

				if (d.setState(states)) {
					d.invalidateSelf();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int[] states = {};
				if (d.setState(states)) {
					d.invalidateSelf();
				}
				onLabelTap(currentLabelIndex, currentLabel);

			} else {
				// Other actions, such as MOVE or CANCEL, are not consumed.
				return false;
			}
			return result;

		}
	};

	protected void hideLabel() {
		if (labelView != null) {
			labelView.setVisibility(View.GONE);
		}
	}

	private void hideOtherLabels(List<Overlay> overlays) {
		for (Overlay overlay : overlays) {
			if (overlay instanceof AbstractLabelOverlay<?>) {
				if (overlay != this)
					((AbstractLabelOverlay<?>) overlay).hideLabel();
			}
		}
	}

	/**
	 * Resets the index later passed to onLabelTap to 0.
	 */
	protected void dropCurrentIdex() {
		currentLabelIndex = 0;
	}
}
