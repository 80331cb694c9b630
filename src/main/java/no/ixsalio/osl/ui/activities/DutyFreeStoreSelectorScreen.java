/*
 * Lets the user choose one of four duty-free stores. The four store buttons send clicks to
 * onClick, which maps the view id to a DutyFreeStores code and opens DutyFreeMainCategoryScreen
 * for that store. Other ids go to the base class handler. The action bar text button opens
 * QuotasScreen with its duty-free button hidden.
 */
package no.ixsalio.osl.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeStores;
import no.ixsalio.osl.utilities.NavHelper;

/**
 * Screen where the user can select departure or arrival.
 */
public class DutyFreeStoreSelectorScreen extends DutyFreeBaseScreen {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_duty_free_store_selector);

        setTitle(R.string.duty_free_title);
        showBackButton();
        setActionBarTextButton(getString(R.string.shopping_screen_quoatas), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DutyFreeStoreSelectorScreen.this, QuotasScreen.class);
                // The quotas screen is told to hide its duty-free button, since it is opened from
                // the duty-free flow.
                intent.putExtra(QuotasScreen.EXTRA_HIDE_DUTY_FREE_BUTTON, true);
                NavHelper.openActivity(DutyFreeStoreSelectorScreen.this, intent);
                // Sets the need2Update field inherited from DutyFreeBaseScreen.
                need2Update = true;
            }
        });

        // This activity is the click listener for the four store buttons; onClick tells them apart
        // by view id.
        findViewById(R.id.duty_free_selector_arrival).setOnClickListener(this);
        findViewById(R.id.duty_free_selector_dep_duty).setOnClickListener(this);
        findViewById(R.id.duty_free_selector_dep_travel_fashion).setOnClickListener(this);
        findViewById(R.id.duty_free_selector_dep_travel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch pairs one button id with one store code.
        if (view.getId() == R.id.duty_free_selector_arrival) {
            NavHelper.openActivity(this, DutyFreeMainCategoryScreen.getIntent(this, DutyFreeStores.CODE_DF_ARR_OUT));
        } else if (view.getId() == R.id.duty_free_selector_dep_duty) {
            NavHelper.openActivity(this, DutyFreeMainCategoryScreen.getIntent(this, DutyFreeStores.CODE_DF_DEP_OUT));
        } else if (view.getId() == R.id.duty_free_selector_dep_travel_fashion) {
            NavHelper.openActivity(this, DutyFreeMainCategoryScreen.getIntent(this, DutyFreeStores.CODE_TF_DEP_OUT));
        } else if (view.getId() == R.id.duty_free_selector_dep_travel) {
            NavHelper.openActivity(this, DutyFreeMainCategoryScreen.getIntent(this, DutyFreeStores.CODE_T_DEP_INT));
        } else {
            // Ids not matched here go to DutyFreeBaseScreen's click handling.
            super.onClick(view);
        }
    }
}
