/*
 * Static wrappers over View and AsyncTask calls. executeInParallel runs a task on the shared
 * thread pool instead of the default serial executor, and setViewBackground chooses setBackground
 * or setBackgroundDrawable by SDK level.
 */
package no.ixsalio.osl.utilities;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

public class AndroidSupportHelper {

	public static <P1, P2, P3, T extends AsyncTask<P1, P2, P3>> T executeInParallel(T task, P1[] params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		return task;
	}

	public static boolean isHardwareAccelerated(View view) {
		return view.isHardwareAccelerated();
	}

	public static void setHardwareAccelerated(View view, boolean accelerated) {
		final int layerType = (accelerated ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE);
		// A null paint leaves the layer with default paint settings.
		view.setLayerType(layerType, null);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setViewBackground(View view, Drawable background) {
		if (view != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				view.setBackground(background);
			else
				view.setBackgroundDrawable(background);
		}
	}
}
