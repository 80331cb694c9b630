/*
 * Base activity for the map module's screens. It restores and saves its fields through
 * InstanceStateManager, listens on EventsBus from onPostCreate until onDestroy, and hides the soft
 * keyboard on pause. Subclasses call initToolbar once their layout holds the map_toolbar view; the
 * toolbar fields stay null until then.
 */
package no.ixsalio.osl.map.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alexvasilkov.android.commons.state.InstanceStateManager;
import com.alexvasilkov.android.commons.utils.KeyboardHelper;
import com.alexvasilkov.android.commons.utils.Views;
import com.azcltd.fluffyevents.EventsBus;
import com.azcltd.fluffyevents.EventsListener;

import no.ixsalio.osl.map.R;

/**
 * Base activity for the map module screens
 */
public class MapModuleBaseActivity extends AppCompatActivity implements EventsListener {

    protected Spinner mAbSpinner;
    protected TextView mAbTitle;
    protected TextView mAbSubtitle;
    protected View mAbProgress;

    protected ImageButton mAbRightButton;
    protected ImageButton mAbLeftButton;

    /**
     * Id returned by EventsBus.register, which onDestroy passes back to unregister this activity.
     */
    private int mEventsRegId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InstanceStateManager.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardHelper.hideSoftKeyboard(this, getCurrentFocus());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Registering here runs after the subclass's onCreate has finished, so events reach an
        // activity whose views are already set up.
        mEventsRegId = EventsBus.register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InstanceStateManager.saveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventsBus.unregister(mEventsRegId);
    }

    @Override
    public void onEvent(int eventId, Bundle eventData, boolean persistent) {}

    /**
     * Needs the content view to be set first, because every lookup starts from the map_toolbar
     * view.
     */
    protected void initToolbar() {
        View toolbar = Views.find(this, R.id.map_toolbar);

        mAbTitle = Views.find(toolbar, R.id.map_action_bar_title);
        mAbSubtitle = Views.find(toolbar, R.id.map_action_bar_subtitle);
        mAbProgress = Views.find(toolbar, R.id.map_action_bar_progress);

        mAbRightButton = Views.find(toolbar, R.id.map_action_bar_right_button);
        // SRC_ATOP tints only the icon's opaque pixels white and keeps its transparent areas.
        mAbRightButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        mAbLeftButton = Views.find(toolbar, R.id.map_action_bar_left_button);
        mAbLeftButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        mAbLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button does the same as the system back key.
                onBackPressed();
            }
        });

        mAbSpinner = Views.find(toolbar, R.id.map_action_bar_spinner);

        ViewCompat.setElevation(toolbar, 0f); // disable shadow
    }
}
