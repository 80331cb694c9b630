/*
 * Searches duty-free products of one store as the user types, with a debounce. Each text change
 * cancels and reposts one QueryAction on a main-thread handler, so a search starts only after the
 * text has stayed unchanged for DELAY milliseconds. The action either clears the list for empty
 * text or sets a new pagination adapter backed by SearchDutyFreeProductsSync. While resumed, the
 * screen is registered with DutyFreeFavoriteService and rewrites the favorites title with the list
 * size it reports. Product taps open DutyFreeProductScreen; the favorites button opens
 * DutyFreeFavoritesScreen.
 */
package no.ixsalio.osl.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.utils.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.dutyfree.DutyFreeFavoriteService;
import no.ixsalio.osl.backend.dutyfree.SearchDutyFreeProductsSync;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.ui.activities.base.BaseActivity;
import no.ixsalio.osl.ui.adapters.DutyFreeProductsAdapter;
import no.ixsalio.osl.ui.adapters.DutyFreeProductsPaginationAdapter;
import no.ixsalio.osl.utilities.NavHelper;
import no.ixsalio.osl.utilities.SpannableBuilder;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class DutyFreeSearchScreen extends BaseActivity implements DutyFreeProductsAdapter.ClickListener, TextWatcher,
        DutyFreeFavoriteService.Listener {

    /**
     * Debounce delay in milliseconds, passed to postDelayed.
     */
    private static final int DELAY = 500;

    private static final String EXTRA_STORE = "EXTRA_STORE";

    /**
     * Bound to the main looper, so QueryAction runs on the UI thread and can touch the list and
     * edit views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance is reused so that removeCallbacks can cancel whichever run is still
     * pending.
     */
    private final QueryAction queryAction = new QueryAction();

    private ListView listView;
    private EditText edit;
    private View clearButton;

    private String store;

    private TextView favoritesTitle;

    public static Intent getIntent(Context from, String storeToDisplay) {
        Intent intent = new Intent(from, DutyFreeSearchScreen.class);
        intent.putExtra(EXTRA_STORE, storeToDisplay);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        store = getIntent().getStringExtra(EXTRA_STORE);

        setContentView(R.layout.duty_free_search_screen);

        Toolbar toolbar = Views.find(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBarNonNull().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listView);

        edit = (EditText) findViewById(R.id.duty_search_edit);
        clearButton = findViewById(R.id.duty_search_clear_button);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which hides this button and schedules the
                // action that removes the list adapter.
                edit.setText(null);
            }
        });

        edit.requestFocus();
        edit.addTextChangedListener(this);

        View openFavoritesButton = findViewById(R.id.duty_free_favorites_button_up);
        openFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavHelper.openActivity(DutyFreeSearchScreen.this, DutyFreeFavoritesScreen.class);
            }
        });

        favoritesTitle = (TextView) findViewById(R.id.duty_free_favorites_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so onChanged updates the title only
        // while the screen is resumed.
        DutyFreeFavoriteService.get().register(this);
    }

    @Override
    protected void onPause() {
        DutyFreeFavoriteService.get().unregister(this);
        super.onPause();
    }

    @Override
    public void onChanged(List<DutyFreeProduct> favoriteProducts) {
        // The favorites title shows the size of the list the service reports.
        onUpdateNotesCount(favoriteProducts.size());
    }


    @Override
    protected void onDestroy() {
        // Drops a pending search so it cannot run after the screen is destroyed, then detaches the
        // text listener.
        handler.removeCallbacks(queryAction);
        edit.removeTextChangedListener(this);

        super.onDestroy();
    }

    @Override
    public void onClick(DutyFreeProduct item) {
        NavHelper.openActivity(this, DutyFreeProductScreen.getIntent(this, store, item));
    }

    // region ========== Edit Text ==========

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence query, int start, int before, int count) {
        // The clear button is visible only while there is text.
        clearButton.setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);

        // Keystrokes at 0, 200 and 400 ms each cancel the previous post. The action runs once, at
        // 900 ms, with the full text.
        handler.removeCallbacks(queryAction);
        handler.postDelayed(queryAction, DELAY);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Do nothing
    }

    // endregion Edit Text


    private class QueryAction implements Runnable {

        @Override
        public void run() {
            // The text is read when the action runs, not when it was scheduled, so the latest
            // input is searched.
            String query = edit.getText().toString();
            if (TextUtils.isEmpty(query)) {
                // A null adapter empties the list when the field is cleared.
                listView.setAdapter(null);
            } else {
                loadData(edit.getText().toString());
            }
        }
    }

    private void loadData(String query) {
        // Each debounced search term is logged to analytics.
        FlurryLogger.log(FlurryLogger.DUTY_FREE_SEARCH, FlurryLogger.P_SEARCH_TERM, query);

        final ArrayList<DutyFreeProduct> itemsList = new ArrayList<>();

        DutyFreeProductsAdapter resultAdapter = new DutyFreeProductsAdapter(this, itemsList, this);

        // Each query gets a new adapter and an empty list, so results of the previous query are
        // discarded.
        DutyFreeProductsPaginationAdapter paginationAdapter = new DutyFreeProductsPaginationAdapter(this,
                resultAdapter, new SearchDutyFreeProductsSync(query, store));
        listView.setAdapter(paginationAdapter);
    }


    /**
     * Builds the title as the upper-cased favorites string in the default color. For a count of 3,
     * " (3)" is appended in the highlight color; for 0, only the plain title is shown.
     */
    private void onUpdateNotesCount(int count) {
        SpannableBuilder titleText = new SpannableBuilder(this);
        titleText.append(getString(R.string.duty_free_favorites).toUpperCase(Locale.getDefault()),
                TypefaceUtils.CustomTypeface.FONT_AVINOR_BOLD,
                ContextCompat.getColor(this, R.color.default_color));

        if (count > 0) {
            titleText.append(" (" + count + ")",
                    TypefaceUtils.CustomTypeface.FONT_AVINOR_BOLD,
                    ContextCompat.getColor(this, R.color.default_highlight_2));
        }
        favoritesTitle.setText(titleText);
    }
}
