/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): a map layer. It initializes once it has a status
 * listener or is added to a MapView, and tells its status to its listener on the main thread; a
 * listener set later is told the status reached so far. A layer that has nothing to load is
 * initialized at once.
 */
package com.esri.android.map;

import android.os.Handler;
import android.os.Looper;

import com.esri.android.map.event.OnStatusChangedListener;

public abstract class Layer {

	private final String mUrl;
	private OnStatusChangedListener mStatusListener;
	private OnStatusChangedListener.STATUS mStatus;
	private boolean mInitStarted;

	protected Layer(String url) {
		mUrl = url;
	}

	protected String getUrl() {
		return mUrl;
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		mStatusListener = listener;
		if (listener != null) {
			if (mStatus != null) {
				postStatus(mStatus);
			} else {
				init();
			}
		}
	}

	void init() {
		if (!mInitStarted) {
			mInitStarted = true;
			initLayer();
		}
	}

	/**
	 * Loads what the layer needs and then posts its status; by default there is nothing to load.
	 */
	protected void initLayer() {
		postStatus(OnStatusChangedListener.STATUS.INITIALIZED);
	}

	protected final void postStatus(final OnStatusChangedListener.STATUS status) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mStatus = status;
				if (mStatusListener != null) {
					mStatusListener.onStatusChanged(Layer.this, status);
				}
			}
		});
	}

}
