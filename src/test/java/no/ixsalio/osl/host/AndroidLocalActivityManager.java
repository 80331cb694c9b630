package no.ixsalio.osl.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's LocalActivityManager (a Robolectric shadow, registered in robolectric.properties).
 * On Android it moves each embedded activity through its states by the process's ActivityThread
 * (startActivityNow, handleStartActivity, performResume/Pause/Stop/DestroyActivity). Robolectric's
 * ActivityThread can't launch an activity that way (it has no system context, and its package
 * manager does not answer getSdkSandboxPackageName, which a launch asks), and it keeps no record of
 * activities it did not start itself. Here the same state changes go through Robolectric's
 * ActivityController, with the platform's own bookkeeping of the records kept. As on Android the
 * embedded activity's getParent() is the parent, and its window is not added on its own: its decor
 * view is shown by the parent (a TabHost's content).
 */
@Implements(LocalActivityManager.class)
public class AndroidLocalActivityManager {

	private static final String RECORD = "android.app.LocalActivityManager$LocalActivityRecord";
	private static final int RESTORED = 0, INITIALIZING = 1, CREATED = 2, STARTED = 3, RESUMED = 4, DESTROYED = 5;

	@RealObject
	private LocalActivityManager real;

	private final Map<Object, ActivityController<? extends Activity>> controllers = new HashMap<>();

	@Implementation
	protected void moveToState(@ClassName(RECORD) Object record, int desiredState) {
		int state = getField(record, "curState");
		if (state == RESTORED || state == DESTROYED) {
			return;
		}
		if (state == INITIALIZING) {
			Intent intent = getField(record, "intent");
			Bundle instanceState = getField(record, "instanceState");
			ActivityController<? extends Activity> controller;
			try {
				controller = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			controllers.put(record, controller);
			Activity activity = controller.get();
			shadowOf(activity).setParent(getField(real, "mParent"));
			controller.create(instanceState);
			setField(record, "activity", activity);
			setField(record, "window", activity.getWindow());
			setField(record, "instanceState", null);
			controller.start();
			if (instanceState != null) {
				controller.restoreInstanceState(instanceState);
			}
			controller.postCreate(instanceState);
			setField(record, "curState", STARTED);
			if (desiredState == RESUMED) {
				controller.resume().postResume();
				setField(record, "curState", RESUMED);
			}
			return;
		}
		ActivityController<? extends Activity> controller = controllers.get(record);
		if (state == CREATED && desiredState > CREATED) {
			controller.restart();
			setField(record, "curState", STARTED);
			state = STARTED;
		}
		if (state == STARTED && desiredState == RESUMED) {
			controller.resume().postResume();
			setField(record, "instanceState", null);
			setField(record, "curState", RESUMED);
		} else if (state == RESUMED && desiredState < RESUMED) {
			performPause(record, getField(real, "mFinishing"));
			setField(record, "curState", STARTED);
			state = STARTED;
		}
		if (state == STARTED && desiredState == CREATED) {
			controller.stop();
			setField(record, "curState", CREATED);
		}
	}

	/**
	 * Targets from Honeycomb on keep no state from a pause, so the record's state stays as it is.
	 */
	@Implementation
	protected void performPause(@ClassName(RECORD) Object record, boolean finishing) {
		ActivityController<? extends Activity> controller = controllers.get(record);
		if (finishing) {
			setField(Activity.class, controller.get(), "mFinished", true);
		}
		controller.pause();
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		ArrayList<Object> records = getField(real, "mActivityArray");
		for (Object record : records) {
			ActivityController<? extends Activity> controller = controllers.remove(record);
			if (controller == null) {
				continue;
			}
			int state = getField(record, "curState");
			if (state == RESUMED) {
				performPause(record, finishing);
			}
			if (state == RESUMED || state == STARTED) {
				controller.stop();
			}
			controller.destroy();
		}
		((Map<?, ?>) getField(real, "mActivities")).clear();
		records.clear();
	}
}
