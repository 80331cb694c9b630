/*
 * Shows a PopupCustomViewFragment over the settings screen, takes the screen into the background
 * and back with its state saved, and checks that the dialog's positive button still closes it
 * afterwards.
 */
package no.ixsalio.osl.ui.fragments.popup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import no.ixsalio.osl.R;
import no.ixsalio.osl.ui.activities.SettingsScreen;
import no.ixsalio.osl.utilities.PopupItem;

@RunWith(RobolectricTestRunner.class)
public class PopupCustomViewFragmentTest {

	@Test
	public void popupClosesOnItsButtonAfterTheScreenCameBackFromTheBackground() {
		ActivityController<SettingsScreen> controller = Robolectric.buildActivity(SettingsScreen.class).setup();
		PopupItem item = new PopupItem();
		item.setMessage("Message");
		PopupCustomViewFragment.show(controller.get(), 0, item);
		// Idling lets the fragment's pending transaction run, so the dialog exists before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Saving the state between stop and restart follows the order of a screen sent to the
		// background and brought back.
		controller.pause().stop().saveInstanceState(new Bundle()).restart().start().resume();
		dialog.findViewById(R.id.positiveBtn).performClick();
		// The close may be posted, so the looper runs before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
