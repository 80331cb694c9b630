/*
 * Replacement for a tab indicator that the served view pager indicator library lacks: the
 * library's TabPageIndicator with its strip of tabs centered when the tabs take less than the
 * indicator's width.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class CenterTabPageIndicator extends TabPageIndicator {

    public CenterTabPageIndicator(Context context) {
        this(context, null);
    }

    public CenterTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The scroll view's only child is the strip of tabs
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getChildAt(0).getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        getChildAt(0).setLayoutParams(params);
    }

}
