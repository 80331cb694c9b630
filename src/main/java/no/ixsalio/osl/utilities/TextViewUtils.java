/*
 * Runs Linkify with the given mask, then copies the view's text and replaces each URLSpan in the
 * copy with a subclass covering the same range. The copy is set back on the view, so the links
 * keep their targets but are drawn without an underline.
 */
package no.ixsalio.osl.utilities;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

public class TextViewUtils {

	/**
	 * Linkify.addLinks with the same mask, but the links are drawn without an underline.
	 */
	public static void addLinksNoUnderline(TextView textView, int mask) {
		Linkify.addLinks(textView, mask);

		Spannable text = new SpannableString(textView.getText());
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			text.removeSpan(span);
			text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
		}
		textView.setText(text);
	}

	private static class URLSpanNoUnderline extends URLSpan {

		URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Runs after the parent has applied its link styling, so only the underline is turned
			// off.
			ds.setUnderlineText(false);
		}
	}
}
