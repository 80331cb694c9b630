/*
 * Starts activities from a given activity, either from a ready Intent or from a target class.
 */
package no.ixsalio.osl.utilities;

import android.app.Activity;
import android.content.Intent;

public class NavHelper {

	public static void openActivity(Activity fromActivity, Intent intent) {
		fromActivity.startActivity(intent);
	}

	public static void openActivity(Activity fromActivity, Class<? extends Activity> cls) {
		Intent intent = new Intent(fromActivity, cls);
		openActivity(fromActivity, intent);
	}

	public static void navigateUp(Activity fromActivity, Class<? extends Activity> cls) {
		Intent intent = new Intent(fromActivity, cls);
		// CLEAR_TOP with SINGLE_TOP reuses an existing cls instance in the task and removes the
		// activities above it; finish then closes the caller.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		fromActivity.startActivity(intent);
		fromActivity.finish();
	}
}
