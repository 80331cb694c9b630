package no.ixsalio.osl.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.GetNameDescriptionsService;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.db.DatabaseHelper;
import no.ixsalio.osl.ui.activities.HomeScreen;
import no.ixsalio.osl.utilities.NavHelper;

public class SplashScreen extends Activity {
	private final static int SPLASH_DISPLAY_LENGTH = 500;

	private boolean mIsClosed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		// Update data
		startService(new Intent(this, GetNameDescriptionsService.class));

		// Version DB check
		compareDbVersion();

		// After SPLASH_DISPLAY_LENGTH ms (500) the home screen opens, unless the user has already
		// left with back. The service start and the version check run before this.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				openHomeScreen();
			}
		}, SPLASH_DISPLAY_LENGTH);

	}

	@Override
	public void onBackPressed() {
		// openHomeScreen checks this flag, so the pending runnable won't start HomeScreen after
		// the user has backed out.
		mIsClosed = true;
		finish();
	}

	private void openHomeScreen() {
		if (!mIsClosed) {
			NavHelper.openActivity(this, HomeScreen.class);

			finish();
			// Called right after finish() so the fade applies to this switch.
			overridePendingTransition(R.anim.fade_in, R.anim.activity_hold);
		}
	}

	/**
	 * When the stored version differs from DatabaseHelper.DATABASE_VERSION, the airport message flag
	 * and the saved dates are reset. The new version is then stored so the reset runs once. Raising
	 * the database version triggers it on the next launch.
	 */
	private void compareDbVersion() {
		int lastDbVersion = AppPreferences.getLastDbVersion();
		int currentDbVersion = DatabaseHelper.DATABASE_VERSION;
		if (lastDbVersion != currentDbVersion) {
			AppPreferences.setUserSawAirportMessage(false);
			AppPreferences.setAirportMessageLastDate(null);
			AppPreferences.setDescriptionsUpdateLastDate(null);
			AppPreferences.setLastDbVersion(currentDbVersion);
		}
	}
}
