/*
 * Checks and requests the coarse and fine location permissions for an activity.
 * checkLocationPermission either asks the system, which later calls the activity's
 * onRequestPermissionsResult, or calls that same callback directly when both permissions are
 * already granted. The activity can therefore handle both paths in one place with
 * verifyPermissions.
 */
package no.ixsalio.osl.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;

public class PermissionUtils {

	public static final int LOCATION_PERMISSION_REQUEST_CODE = 3;

	private PermissionUtils() {
	}

	public static void checkLocationPermission(AppCompatActivity activity, int requestCode) {
		checkPermissionsInternal(activity, requestCode, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public static boolean hasLocationPermission(Context context) {
		return hasPermissionsInternal(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public static String getPermissionGroupLabel(Context context, String permission) {
		String group = permission;
		try {
			PackageManager pm = context.getPackageManager();
			// Resolves the permission to its group, then to the group's label resource; if a
			// lookup throws NameNotFoundException, the permission string itself is returned.
			group = context.getResources().getString(pm.getPermissionGroupInfo(pm.getPermissionInfo(permission, 0).group, 0).labelRes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return group;
	}

	public static boolean verifyPermissions(int... grantResults) {
		// An empty result array counts as denied.
		if (grantResults.length < 1)
			return false;

		for (int result : grantResults)
			if (result != PackageManager.PERMISSION_GRANTED)
				return false;

		return true;
	}

	private static void checkPermissionsInternal(AppCompatActivity activity, int requestCode, String... permissions) {
		if (!hasPermissionsInternal(activity, permissions))
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
		else {
			// This synthetic result has one entry while permissions has two; verifyPermissions
			// looks only at the results, so it still reports granted.
			final int[] grantResults = new int[]{PackageManager.PERMISSION_GRANTED};
			activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private static boolean hasPermissionsInternal(Context context, String... permissions) {
		for (String permission : permissions)
			if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				return false;

		return true;
	}
}
