package no.ixsalio.osl.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

	public interface OnKeyboardShowListener {
		void onKeyboardShow(boolean show);
	}

	/**
	 * Hides the soft keyboard from the activity's window.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		hideSoftKeyboard(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Hides the soft keyboard from the window the view is in.
	 */
	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Tells the listener each time the keyboard is shown or hidden. The keyboard counts as shown
	 * while more than a quarter of the root view's height lies below the window's visible part.
	 */
	public static void addKeyboardShowListener(final View view, final OnKeyboardShowListener listener) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean isShown;

			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				view.getWindowVisibleDisplayFrame(visible);
				int height = view.getRootView().getHeight();

				boolean shown = height - visible.bottom > height / 4;
				if (shown != isShown) {
					isShown = shown;
					listener.onKeyboardShow(shown);
				}
			}
		});
	}
}
