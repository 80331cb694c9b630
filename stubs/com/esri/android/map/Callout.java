/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): a map view's callout. Its content view is a child of
 * the map view, shown with its bottom centre at its map coordinates (moved by the offset, a
 * positive y lifting it), no wider than its maximum width.
 */
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

public class Callout {

	private final MapView mMapView;
	private View mContent;
	private Point mCoordinates;
	private int mOffsetX;
	private int mOffsetY;
	private int mMaxWidth;
	private boolean mShowing;

	Callout(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * The style describes the frame that the renderer draws around the content; here the content
	 * shows as it is.
	 */
	public void setStyle(int styleResId) {
	}

	public void setContent(View content) {
		if (mContent != null) {
			mMapView.removeView(mContent);
		}
		mContent = content;
		content.setVisibility(mShowing ? View.VISIBLE : View.GONE);
		mMapView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOffset(int x, int y) {
		mOffsetX = x;
		mOffsetY = y;
		mMapView.requestLayout();
	}

	public void setCoordinates(Point coordinates) {
		mCoordinates = coordinates;
		mMapView.requestLayout();
	}

	public void setMaxWidth(int maxWidth) {
		mMaxWidth = maxWidth;
		mMapView.requestLayout();
	}

	public void show() {
		mShowing = true;
		if (mContent != null) {
			mContent.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		mShowing = false;
		if (mContent != null) {
			mContent.setVisibility(View.GONE);
		}
	}

	void measureContent() {
		if (mShowing && mContent != null && mMaxWidth > 0 && mContent.getMeasuredWidth() > mMaxWidth) {
			mContent.measure(View.MeasureSpec.makeMeasureSpec(mMaxWidth, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
	}

	void layoutContent() {
		if (mShowing && mContent != null && mCoordinates != null) {
			int width = mContent.getMeasuredWidth();
			int height = mContent.getMeasuredHeight();
			int left = Math.round(mMapView.toScreenX(mCoordinates.getX())) - width / 2 + mOffsetX;
			int top = Math.round(mMapView.toScreenY(mCoordinates.getY())) - height - mOffsetY;
			mContent.layout(left, top, left + width, top + height);
		}
	}

}
