/*
 * Base for duty free screens that show a favorites button and a favorites title with a count.
 * While resumed, the screen is registered with DutyFreeFavoriteService, whose onChanged calls feed
 * onUpdateNotesCount. The button opens the favorites screen. Both views are optional in the
 * subclass layout, and each is checked for null before use.
 */
package no.ixsalio.osl.ui.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.dutyfree.DutyFreeFavoriteService;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.utilities.NavHelper;
import no.ixsalio.osl.utilities.SpannableBuilder;
import no.ixsalio.osl.utilities.TypefaceUtils;

/**
 * Provide a basic activity with a duty free favorites button.
 *
 */
public abstract class DutyFreeBaseScreen extends OslActivity
        implements View.OnClickListener, DutyFreeFavoriteService.Listener {

    private TextView favoritesTitle;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Done in onPostCreate, after the subclass onCreate has set the layout, so the views can
        // be found.
        super.onPostCreate(savedInstanceState);

        View favoritesButton = findViewById(R.id.duty_free_favorites_button_up);
        if (favoritesButton != null) {
            favoritesButton.setOnClickListener(this);
        }

        favoritesTitle = (TextView) findViewById(R.id.duty_free_favorites_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DutyFreeFavoriteService.get().register(this);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, pairing with the register in onResume, so changes
        // stop reaching a paused screen.
        DutyFreeFavoriteService.get().unregister(this);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.duty_free_favorites_button_up) {
            NavHelper.openActivity(this, DutyFreeFavoritesScreen.class);
        }
    }

    @Override
    public void onChanged(List<DutyFreeProduct> products) {
        onUpdateNotesCount(products.size());
    }

    /**
     * Rebuilds the whole title each time: the upper-cased favorites label in the default color,
     * then, for a count of 3, " (3)" in the highlight color. A count of 0 or less adds no suffix.
     */
    protected void onUpdateNotesCount(int count) {
        // Updating title
        if (favoritesTitle != null) {
            SpannableBuilder titleText = new SpannableBuilder(this);
            titleText.append(getString(R.string.duty_free_favorites).toUpperCase(Locale.getDefault()),
                    TypefaceUtils.CustomTypeface.FONT_AVINOR_BOLD, ContextCompat.getColor(this, R.color.default_color));

            if (count > 0) {
                titleText.append(" (" + count + ")",
                        TypefaceUtils.CustomTypeface.FONT_AVINOR_BOLD, ContextCompat.getColor(this, R.color.default_highlight_2));
            }

            favoritesTitle.setText(titleText);
        }
    }

}
