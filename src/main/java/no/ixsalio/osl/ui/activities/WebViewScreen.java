/*
 * Shows a web page full-screen under the app's top bar, with the URL and title passed as intent
 * extras by the static open helpers. The page loads in onCreate, and the WebViewClient calls
 * updateControls on each page start and finish. That method enables the back and forward buttons
 * from the web view's history and slides in the bottom control bar the first time there is
 * history. Scroll gestures slide the top bar out of view or back, and the web view moves with it.
 * The screen closes itself on a load error, or when a load starts at the optional close-callback
 * URL.
 */
package no.ixsalio.osl.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alexvasilkov.android.commons.utils.Views;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import no.ixsalio.osl.R;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.utilities.BaseAnimationListener;
import no.ixsalio.osl.utilities.NavHelper;

public class WebViewScreen extends OslActivity implements View.OnClickListener {

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_CLOSE_CALLBACK = "extra_close_callback";

    /**
     * Opens the screen with no close-callback URL, so only the user or a load error closes it.
     */
    public static void open(Activity from, String title, String url) {
        open(from, title, url, null);
    }

    /**
     * A null closeCallbackUrl turns off auto-closing; otherwise the screen finishes as soon as a
     * page load starts at a URL equal to it.
     */
    public static void open(Activity from, String title, String url, String closeCallbackUrl) {
        Intent intent = new Intent(from, WebViewScreen.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_CLOSE_CALLBACK, closeCallbackUrl);
        NavHelper.openActivity(from, intent);
    }

    private ObservableWebView mWebView;
    private View mTopBar;
    private View mControlBar;
    private View mBackButton;
    private View mForwardButton;

    /**
     * Compared with String.equals, so the started URL must match exactly, including scheme and any
     * trailing slash.
     */
    private String mCloseCallback;

    private final ObservableScrollViewCallbacks mScrollViewCallbacks = new ObservableScrollViewCallbacks() {
        @Override
        public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            // no-op
        }

        @Override
        public void onDownMotionEvent() {
            // no-op
        }

        // Acts only when a gesture ends; any other scroll state leaves both views where they are.
        @Override
        public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            if (ScrollState.UP == scrollState) {
                moveToolbar(-mTopBar.getHeight());
            } else if (ScrollState.DOWN == scrollState) {
                moveToolbar(0);
            }
        }

        // The target is the top bar's translation, where 0 shows it and minus its height hides it.
        // The web view follows at bar height plus that value: with a 56 px bar, hiding gives bar
        // -56 and web view 0, and showing gives bar 0 and web view 56. The equality check avoids
        // restarting a move the bar has already made.
        private void moveToolbar(float toTranslationY) {
            if (mTopBar.getTranslationY() != toTranslationY) {
                mTopBar.animate().translationY(toTranslationY);
                mWebView.animate().translationY(mTopBar.getHeight() + toTranslationY);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        final String url = getIntent().getStringExtra(EXTRA_URL);
        mCloseCallback = getIntent().getStringExtra(EXTRA_CLOSE_CALLBACK);

        // Without a URL there is nothing to show, so the screen leaves before inflating its
        // layout; the return keeps the later steps from touching views that were never created.
        if (url == null) {
            onBackPressed();
            return;
        }

        setContentView(R.layout.web_view_screen);
        setTitle(title);
        showBackButton();

        // Fetching the top bar inflates it on first use, which also pads the content frame below
        // it.
        mTopBar = getActionBarLayout();

        initViews();
        mWebView.loadUrl(url);
        mWebView.requestFocus();

        // Removes that padding so the web view spans the full height and can slide under the
        // hidden bar; the offset below the bar comes from translation instead.
        getMainContent().setPadding(0, 0, 0, 0);
        // The bar's height is 0 until it is measured, so the first offset waits for a pre-draw
        // pass, and the listener removes itself so it runs only once.
        mTopBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mWebView.setTranslationY(mTopBar.getHeight());
                mTopBar.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Buttons are enabled only when history allows the move, but the checks still guard
        // against a state that changed since the last update.
        switch (v.getId()) {
            case R.id.web_view_back:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.web_view_forward:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
        }
    }

    /**
     * A wide viewport with overview mode fits the page to the screen width, and pinch zoom works
     * while the on-screen zoom buttons stay hidden. Text autosizing is set only above KitKat. The
     * control bar starts hidden, and the buttons start in a state that matches the empty history.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        mWebView = Views.find(this, R.id.web_view);
        mWebView.setScrollViewCallbacks(mScrollViewCallbacks);
        mControlBar = Views.find(this, R.id.web_view_controls);
        mBackButton = Views.find(this, R.id.web_view_back);
        mForwardButton = Views.find(this, R.id.web_view_forward);

        mWebView.setWebViewClient(mWebViewClient);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        webSettings.setDisplayZoomControls(false);

        mControlBar.setVisibility(View.GONE);

        mBackButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
        updateControls();
    }

    /**
     * Runs on every page start and finish. The bar is only revealed here and never hidden again,
     * so once shown it stays even when history later allows no move.
     */
    private void updateControls() {
        boolean canGoBack = mWebView.canGoBack();
        boolean canGoForward = mWebView.canGoForward();

        mBackButton.setEnabled(canGoBack);
        mForwardButton.setEnabled(canGoForward);

        boolean isControlsShown = mControlBar.getVisibility() == View.VISIBLE;
        boolean isControlsRequired = canGoBack || canGoForward;
        if (!isControlsShown && isControlsRequired) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.activity_slide_bottom_to_up);
            anim.setAnimationListener(new BaseAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the slide-in ends, the web view is anchored above the control bar
                    // instead of the parent's bottom (0 clears ALIGN_PARENT_BOTTOM), so the bar no
                    // longer covers the end of the page.
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                    rl.addRule(RelativeLayout.ABOVE, R.id.web_view_controls);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    mWebView.setLayoutParams(rl);
                    mWebView.requestLayout();
                }
            });
            mControlBar.startAnimation(anim);
            // Visibility is set right after the animation starts, so the next call sees VISIBLE
            // and does not start the animation again.
            mControlBar.setVisibility(View.VISIBLE);
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            updateControls();

            // Checked when the load starts, so the screen closes without waiting for the callback
            // page to load.
            if (mCloseCallback != null && mCloseCallback.equals(url)) {
                finish();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            updateControls();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Toast.makeText(WebViewScreen.this, description, Toast.LENGTH_SHORT).show();
            finish();
        }
    };
}
