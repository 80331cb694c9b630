/*
 * Lets a subclass host its content inside an embedded child activity when isMapActivity returns
 * true; otherwise it behaves as a plain OslActivity. The child is a FakeMapHolderActivity, started
 * through a LocalActivityManager inside a single-tab TabHost, and it inflates the layout passed to
 * setContentView. View lookups and inflation are then redirected to the child's window. Lifecycle
 * callbacks and saved state are forwarded to the manager, and the child's back press is routed
 * back to this activity.
 */
package no.ixsalio.osl.ui.activities.base;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import no.ixsalio.osl.ui.widgets.ActionBarLayout;

public abstract class FakeMapActivity extends OslActivity {

    /**
     * Key under which the manager's state is nested in this activity's saved state.
     */
    private static final String KEY_STATE_BUNDLE = "localActivityManagerState";

    /**
     * In a map activity the content layout is hosted by an embedded
     * {@link FakeMapHolderActivity}, which keeps its own view hierarchy.
     */
    private LocalActivityManager mLocalActivityManager;
    private View mMainView;
    /**
     * While true, findViewById searches this activity's own window instead of the child's.
     */
    private boolean mUseSuperFindById;

    /**
     * Subclasses override this to return true. The value must stay fixed for the activity's life,
     * because the manager is created in onCreate only when it is true.
     */
    protected boolean isMapActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isMapActivity()) {
            // Created before super.onCreate so it exists for any callback reached during it, and
            // restored from the nested bundle when there is one.
            mLocalActivityManager = new LocalActivityManager(this, true);
            mLocalActivityManager.dispatchCreate(savedInstanceState != null
                    ? savedInstanceState.getBundle(KEY_STATE_BUNDLE) : null);
        }

        // mMainView is still null while the base onCreate looks up views in its own base layout,
        // so lookups are forced to this activity's window.
        mUseSuperFindById = true;
        super.onCreate(savedInstanceState);
        mUseSuperFindById = false;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (isMapActivity()) {
            // TabHost.setup needs the platform's tabhost, tabcontent and tabs ids, which the fake
            // layout supplies; the tab bar is sized 0×0 so only the content shows.
            TabHost tab = createFakeTabsLayout(this);

            super.setContentView(tab);

            Intent i = new Intent(this, FakeMapHolderActivity.class);
            i.putExtra(FakeMapHolderActivity.EXTRA_LAYOUT_ID, layoutResID);

            // Adding the tab starts the child with the layout id, so the child's instance and
            // decor view exist right after and are read at once.
            tab.setup(mLocalActivityManager);
            tab.addTab(tab.newTabSpec("map").setIndicator("map").setContent(i));

            mMainView = mLocalActivityManager.getCurrentActivity().getWindow().getDecorView();
            ((FakeMapHolderActivity) mLocalActivityManager.getCurrentActivity()).setBackButtonAction(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public ActionBarLayout getActionBarLayout() {
        try {
            mUseSuperFindById = true;
            return super.getActionBarLayout();
        } finally {
            mUseSuperFindById = false;
        }
    }

    private TabHost createFakeTabsLayout(Context context) {
        TabHost tabHost = new TabHost(context, null);
        tabHost.setId(android.R.id.tabhost);
        tabHost.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout tabContent = new FrameLayout(context);
        tabContent.setId(android.R.id.tabcontent);
        tabHost.addView(tabContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TabWidget tabs = new TabWidget(context);
        tabs.setId(android.R.id.tabs);
        tabContent.addView(tabs, new ViewGroup.LayoutParams(0, 0));

        return tabHost;
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // In a map activity, lookups go to the child's window unless the flag is set.
        return isMapActivity() && !mUseSuperFindById ? mMainView.findViewById(id) : super.findViewById(id);
    }

    @Override
    @NonNull
    public LayoutInflater getLayoutInflater() {
        if (isMapActivity()) {
            // In a map activity views are inflated with the inner activity's inflater
            final Activity activity = mLocalActivityManager.getCurrentActivity();
            // Falls back to this activity's inflater when no child is running yet, for example
            // before setContentView.
            return activity == null ? super.getLayoutInflater() : activity.getLayoutInflater();
        } else {
            return super.getLayoutInflater();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (isMapActivity()) {
            outState.putBundle(KEY_STATE_BUNDLE, mLocalActivityManager.saveInstanceState());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isMapActivity()) {
            mLocalActivityManager.dispatchResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isMapActivity()) {
            // isFinishing tells the manager whether the child is finishing along with this
            // activity.
            mLocalActivityManager.dispatchPause(isFinishing());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isMapActivity()) {
            mLocalActivityManager.dispatchStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isMapActivity()) {
            mLocalActivityManager.dispatchDestroy(isFinishing());
        }
    }

}
