/*
 * Image view that, after normal measuring, sets its height from its measured width and the
 * drawable's aspect ratio. It also resizes an attached SlidingDrawer to that height plus two title
 * bar heights, both when the slider is attached and on every measure pass.
 */
package no.ixsalio.osl.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import no.ixsalio.osl.R;

/**
 * Image view that scales image to fit width and calculates height automatically.
 * Also resizes the attached slider to the image height plus two title bar heights.
 */
public class ImageViewWebCam extends ImageView {
	private SlidingDrawer mSlider;
	private int mTitleHeight;

	public ImageViewWebCam(Context context) {
		super(context);
		init(context);
	}

	public ImageViewWebCam(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageViewWebCam(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTitleHeight = getResources().getDimensionPixelSize(R.dimen.default_bar_height);
	}

	public void setSliderView(SlidingDrawer slider) {
		mSlider = slider;
		applySliderState();

		// Changing layout params alone does not lay the slider out again, so a layout pass is
		// requested.
		mSlider.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		Drawable drawable = getDrawable();
		int w = getMeasuredWidth();
		// The default measurement is kept when there is no drawable or when the width is zero.
		if (drawable != null && w != 0) {
			int h = drawable.getIntrinsicHeight() * w / drawable.getIntrinsicWidth();
			setMeasuredDimension(w, h);
		}

		applySliderState();
	}

	private void applySliderState() {
		if (mSlider != null) {
			// A 48 pixel bar height and a 300 pixel image give a slider height of 396. Before the
			// first measure pass the measured height is 0, which leaves only the two bar heights.
			int h = mTitleHeight * 2 + getMeasuredHeight();

			mSlider.getLayoutParams().height = h;
			mSlider.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
	}
}
