/*
 * Fills the about screen once in onCreate: layout, title and back button first, then the version
 * text and a linked e-mail address, and last the opening is logged.
 */
package no.ixsalio.osl.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.utilities.TextViewUtils;

/**
 * About the app: its name, its version and the address to write to.
 */
public class InfoScreen extends OslActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_screen);
		setTitle(R.string.info_screen_top_bar_title);
		showBackButton();

		// If the lookup fails, the version text stays as the layout has it and the rest of the
		// screen is still filled.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.info_screen_version)).setText(getString(R.string.info_screen_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView email = (TextView) findViewById(R.id.info_screen_email);
		email.setText(AppConstants.I_S_APPHUSET_EMAIL);
		// The address must be set before linking, since linking works on the text already in the
		// view.
		TextViewUtils.addLinksNoUnderline(email, Linkify.EMAIL_ADDRESSES);

		// Runs on every onCreate, so a recreated screen is logged again.
		FlurryLogger.log(FlurryLogger.INFO_SCREEN_OPENED);
	}

}
