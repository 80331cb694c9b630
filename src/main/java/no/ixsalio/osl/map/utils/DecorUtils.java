package no.ixsalio.osl.map.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves views out from under the status bar when the window is drawn beneath it (a theme with a
 * translucent status bar). Otherwise the views are left as they are.
 */
public class DecorUtils {

    /**
     * Adds the status bar height to the view's top padding. With changeHeight a view of fixed
     * height also grows by it, so its content keeps its room.
     */
    public static void paddingForStatusBar(View view, boolean changeHeight) {
        int offset = getStatusBarOffset(view);
        if (offset == 0) return;

        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + offset,
                view.getPaddingRight(), view.getPaddingBottom());

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (changeHeight && params.height > 0) {
            params.height += offset;
            view.setLayoutParams(params);
        }
    }

    /**
     * Adds the status bar height to the view's top margin.
     */
    public static void marginForStatusBar(View view) {
        int offset = getStatusBarOffset(view);
        if (offset == 0) return;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin += offset;
        view.setLayoutParams(params);
    }

    private static int getStatusBarOffset(View view) {
        TypedArray attrs = view.getContext().obtainStyledAttributes(
                new int[]{android.R.attr.windowTranslucentStatus});
        boolean translucent = attrs.getBoolean(0, false);
        attrs.recycle();
        if (!translucent) return 0;

        Resources res = view.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

}
