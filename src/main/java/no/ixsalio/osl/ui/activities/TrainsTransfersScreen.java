package no.ixsalio.osl.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.statics.AppConstants;

/**
 * The transfer page of a train or bus departure, shown as WebViewScreen shows pages. Its address
 * comes in the "url_string" extra.
 */
public class TrainsTransfersScreen extends WebViewScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WebViewScreen reads the title and the address under its own extra keys.
        Intent intent = getIntent();
        intent.putExtra("extra_title", getString(R.string.trains_transfers_screen_title));
        intent.putExtra("extra_url", intent.getStringExtra(AppConstants.T_S_W_URL));

        super.onCreate(savedInstanceState);
    }

}
