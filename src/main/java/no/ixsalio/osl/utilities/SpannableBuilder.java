/*
 * Builds styled text by appending strings. Each appended string is covered by a span that applies
 * a custom typeface, an optional colour and an underline flag during both measuring and drawing.
 * When a click listener was given and a click object is passed, the same range also gets a
 * ClickableSpan that hands that object back to the listener. Each span covers exactly the appended
 * range, starting at the length before the append.
 */
package no.ixsalio.osl.utilities;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.MetricAffectingSpan;
import android.view.View;

public class SpannableBuilder extends SpannableStringBuilder {
	/**
	 * This sentinel means the paint's existing colour is kept, so Integer.MIN_VALUE itself can't
	 * be requested as a colour.
	 */
	public static final int NO_COLOR = Integer.MIN_VALUE;

	private Context mContext;
	private OnSpanClickListener mClickListener;

	public SpannableBuilder(Context context) {
		super();
		mContext = context;
	}

	public SpannableBuilder(Context context, OnSpanClickListener clickListener) {
		super();
		mContext = context;
		mClickListener = clickListener;
	}

	public void append(String text, TypefaceUtils.CustomTypeface typeface) {
		append(text, typeface, NO_COLOR, false);
	}

	public void append(String text, TypefaceUtils.CustomTypeface typeface, int color) {
		append(text, typeface, color, false);
	}

	public void append(String text, TypefaceUtils.CustomTypeface typeface, boolean underline) {
		append(text, typeface, NO_COLOR, underline);
	}

	public void append(String text, TypefaceUtils.CustomTypeface typeface, int color, boolean underline) {
		append(text, typeface, color, underline, null);
	}

	public void append(String text, TypefaceUtils.CustomTypeface typeface, int color, boolean underline, final Object clickObject) {
		// Null or empty text adds nothing, so no zero-length span is ever created.
		if (text == null || text.length() == 0)
			return;
		// For example, appending "abc" after 5 existing characters sets the spans over 5 to 8.
		int start = length();
		append(text);

		if (clickObject != null && mClickListener != null) {
			ClickableSpan span = new ClickableSpan() {
				@Override
				public void onClick(View v) {
					mClickListener.onSpanClicked(clickObject);
				}
			};
			setSpan(span, start, start + text.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		Span span = new Span(typeface, color, underline, mContext);
		setSpan(span, start, start + text.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	public interface OnSpanClickListener {
		void onSpanClicked(Object item);
	}

	private static class Span extends MetricAffectingSpan {
		private AssetManager mAssets;
		private TypefaceUtils.CustomTypeface mTypeface;
		private int mTextColor;
		private boolean mUnderline;

		public Span(TypefaceUtils.CustomTypeface typeface, int textColor, boolean underline, Context context) {
			mTypeface = typeface;
			mTextColor = textColor;
			mUnderline = underline;
			mAssets = context.getAssets();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			apply(ds);
		}

		@Override
		public void updateMeasureState(TextPaint paint) {
			apply(paint);
		}

		private void apply(Paint paint) {
			// mTypeface must not be null, since it is dereferenced every time the text is measured
			// or drawn.
			paint.setTypeface(mTypeface.getTypeface(mAssets));
			if (mTextColor != NO_COLOR)
				paint.setColor(mTextColor);
			paint.setUnderlineText(mUnderline);
		}
	}

}
