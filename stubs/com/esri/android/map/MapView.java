/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host, so no map is drawn): a plain view that keeps its layers,
 * its centre and its resolution (map units per pixel, 1 until an extent is set), converts between
 * its pixels and map coordinates with them, holds its callout, and tells single taps. Once it has
 * a status listener or a layer it is initialized, which it tells on the main thread; each layer
 * added to it initializes and tells its own listener.
 */
package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final List<Layer> mLayers = new ArrayList<Layer>();
	private final Callout mCallout = new Callout(this);
	private final GestureDetector mGestureDetector;

	private OnStatusChangedListener mStatusListener;
	private OnSingleTapListener mSingleTapListener;
	private boolean mInitStarted;
	private boolean mLoaded;

	private double mCenterX;
	private double mCenterY;
	private double mResolution = 1;

	public MapView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mSingleTapListener != null) {
					mSingleTapListener.onSingleTap(e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/**
	 * The grid is drawn by the renderer; the view shows the background colour.
	 */
	public void setMapBackground(int color, int gridColor, float gridSize, float gridLineSize) {
		setBackgroundColor(color);
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		mStatusListener = listener;
		if (listener != null) {
			if (mLoaded) {
				postInitialized();
			} else {
				init();
			}
		}
	}

	private void init() {
		if (!mInitStarted) {
			mInitStarted = true;
			postInitialized();
		}
	}

	private void postInitialized() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				if (mStatusListener != null) {
					mStatusListener.onStatusChanged(MapView.this, OnStatusChangedListener.STATUS.INITIALIZED);
				}
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void addLayer(Layer layer) {
		mLayers.add(layer);
		init();
		layer.init();
	}

	public void removeAll() {
		mLayers.clear();
	}

	public void pause() {
	}

	public void unpause() {
	}

	public Callout getCallout() {
		return mCallout;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		mSingleTapListener = listener;
	}

	public void centerAt(Point point, boolean animated) {
		mCenterX = point.getX();
		mCenterY = point.getY();
		requestLayout();
	}

	/**
	 * Centres the envelope and takes the resolution that fits it inside the view less the padding
	 * on each side; an envelope without size, or a view not yet laid out, keeps the resolution.
	 */
	public void setExtent(Envelope extent, int padding) {
		Point center = extent.getCenter();
		mCenterX = center.getX();
		mCenterY = center.getY();

		int width = getWidth() - 2 * padding;
		int height = getHeight() - 2 * padding;
		if (width > 0 && height > 0) {
			double resolution = Math.max(extent.getWidth() / width, extent.getHeight() / height);
			if (resolution > 0) {
				mResolution = resolution;
			}
		}
		requestLayout();
	}

	/**
	 * Screen y grows downwards and map y upwards.
	 */
	public Point toMapPoint(float screenX, float screenY) {
		return new Point(mCenterX + (screenX - getWidth() / 2f) * mResolution,
				mCenterY - (screenY - getHeight() / 2f) * mResolution);
	}

	float toScreenX(double mapX) {
		return (float) (getWidth() / 2f + (mapX - mCenterX) / mResolution);
	}

	float toScreenY(double mapY) {
		return (float) (getHeight() / 2f - (mapY - mCenterY) / mResolution);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mCallout.measureContent();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mCallout.layoutContent();
	}

}
