/*
 * Shows the duty-free quota information with a two-font subtitle and a button that opens the
 * duty-free store selector; the caller can hide that button through an intent extra.
 */
package no.ixsalio.osl.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.utilities.NavHelper;
import no.ixsalio.osl.utilities.SpannableBuilder;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class QuotasScreen extends OslActivity implements View.OnClickListener {

	/**
	 * Intent extra key; when true, the duty-free button is hidden.
	 */
	public static final String EXTRA_HIDE_DUTY_FREE_BUTTON = "extra_hide_duty_free_button";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quotas_screen);
		TypefaceUtils.setTypefaces(this);
		setTitle(R.string.shop_duty_free_title);
		showBackButton();

		View dutyFreeButton = findViewById(R.id.quota_duty_free_button);
		dutyFreeButton.setOnClickListener(this);
		// Hide duty-free button if needed
		boolean hideDutyFreeButton = getIntent().getBooleanExtra(EXTRA_HIDE_DUTY_FREE_BUTTON, false);
		dutyFreeButton.setVisibility(hideDutyFreeButton ? View.GONE : View.VISIBLE);

		// Builds the subtitle from two strings, the first in bold and the second in regular font.
		SpannableBuilder additionalTitle = new SpannableBuilder(this);
		additionalTitle.append(getString(R.string.shop_duty_free_additional_title_1), TypefaceUtils.CustomTypeface.FONT_ARIAL_BOLD);
		additionalTitle.append(getString(R.string.shop_duty_free_additional_title_2), TypefaceUtils.CustomTypeface.FONT_ARIAL_REGULAR);
		((TextView) findViewById(R.id.quota_additional_title)).setText(additionalTitle);

		FlurryLogger.log(FlurryLogger.QUOTAS_SCREEN_OPENED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Here we go to duty-free store selector screen
			case R.id.quota_duty_free_button:
				NavHelper.openActivity(this, DutyFreeStoreSelectorScreen.class);
				break;

			default:
				break;
		}
	}

}
