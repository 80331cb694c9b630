/*
 * Sizes an image view from its drawable. The width follows the measure mode, using the drawable's
 * intrinsic width times the display density unless the parent fixes it, and the height keeps the
 * drawable's aspect ratio.
 */
package no.ixsalio.osl.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that scales image to fit screens of different densities.
 * So if image is 32x32 and screen has 320 DPI, then view will be 64x64 pixels.
 */
public class ImageViewScreenDensity extends ImageView {
	public ImageViewScreenDensity(Context context) {
		super(context);
	}

	public ImageViewScreenDensity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewScreenDensity(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// With no drawable there is nothing to scale, so the default ImageView measuring applies.
		if (drawable == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		float density = getResources().getDisplayMetrics().density;
		int specSize = MeasureSpec.getSize(widthMeasureSpec);

		int w = 0;
		switch (MeasureSpec.getMode(widthMeasureSpec)) {
			case MeasureSpec.AT_MOST:
				w = Math.min((int) (drawable.getIntrinsicWidth() * density), specSize);
				break;
			case MeasureSpec.UNSPECIFIED:
				w = (int) (drawable.getIntrinsicWidth() * density);
				break;
			case MeasureSpec.EXACTLY:
				w = specSize;
				break;
		}

		// The height spec is not consulted. For a 32 by 32 drawable at density 2 under AT_MOST
		// 100, w is min(64, 100) = 64 and h is 32 * 64 / 32 = 64; multiplying before dividing
		// keeps integer precision.
		int h = drawable.getIntrinsicHeight() * w / drawable.getIntrinsicWidth();

		setMeasuredDimension(w, h);
	}
}
