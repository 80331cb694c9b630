/*
 * A base screen that inflates a shared layout holding a content frame and an action-bar stub.
 * Layouts and views passed to setContentView go into that frame, with typefaces applied. The
 * action bar is inflated on first access, which also shows it and pads the frame below it. Title,
 * subtitle and button helpers all go through that getter.
 */
package no.ixsalio.osl.ui.activities.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import no.ixsalio.osl.R;
import no.ixsalio.osl.ui.widgets.ActionBarLayout;
import no.ixsalio.osl.utilities.TypefaceUtils;

public abstract class OslActivity extends BaseActivity {

    private FrameLayout mMainContent;
    private ActionBarLayout mActionBarLayout;

    protected boolean need2Update = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // will call super.setContentView to avoid using local setContentView
        // with common functionality
        super.setContentView(R.layout.base_screen);
        // Every later setContentView adds into this frame, so it must be found before any content
        // is set.
        mMainContent = (FrameLayout) findViewById(R.id.content_frame);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates into the frame rather than replacing the window content, then applies typefaces
        // again so the new views get them.
        getLayoutInflater().inflate(layoutResID, mMainContent);
        TypefaceUtils.setTypefaces(this);
    }

    @Override
    public void setContentView(View view) {
        mMainContent.addView(view);
        TypefaceUtils.setTypefaces(this);
    }

    public ActionBarLayout getActionBarLayout() {
        // A stub can be inflated only once, so the result is cached. The first call also displays
        // the bar, so any title or button helper makes the bar visible.
        if (mActionBarLayout == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.action_bar_layout_stub);
            mActionBarLayout = (ActionBarLayout) stub.inflate();
            TypefaceUtils.setTypefaces(mActionBarLayout);
            displayTopBar(true);
        }
        return mActionBarLayout;
    }

    public ViewGroup getMainContent() {
        return mMainContent;
    }

    @Override
    public void setTitle(int titleId) {
        getActionBarLayout().setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        getActionBarLayout().setTitle(title.toString());
    }

    protected void setSubtitle(CharSequence subtitle) {
        getActionBarLayout().setSubtitle(subtitle.toString());
    }

    protected void displayTopBar(boolean display) {
        getActionBarLayout().setVisibility(display ? View.VISIBLE : View.GONE);

        // Top padding equals the bar height so content starts below a shown bar, and drops to 0
        // when the bar is hidden.
        int top = display ? getResources().getDimensionPixelOffset(R.dimen.default_bar_height) : 0;
        mMainContent.setPadding(0, top, 0, 0);
    }

    protected void showBackButton() {
        getActionBarLayout().showBackButton(true);
    }

    protected void setActionBarTextButton(String text, View.OnClickListener listener) {
        getActionBarLayout().setTextButton(text, listener);
    }

    protected void setActionBarImageButton(int icon, View.OnClickListener listener) {
        getActionBarLayout().setImageButton(icon, listener);
    }

    protected void showActionBarImageButton(boolean display) {
        getActionBarLayout().showImageButton(display);
    }

    protected void showActionBarProgress(boolean display) {
        getActionBarLayout().showProgress(display);
    }

}
