/*
 * Keeps the popup's request code, item and pending dismissal through recreation with
 * InstanceStateManager, and routes the user's answer to the host activity. A dismiss that arrives
 * after onSaveInstanceState only sets mIsDismissed, which is saved with the rest. When the
 * fragment is recreated, onCreateDialog sees the flag and dismisses instead of building a dialog.
 * Subclasses call returnResult to send RESULT_OK or RESULT_CANCELED to a host that implements
 * OnActivityResultListener.
 */
package no.ixsalio.osl.ui.fragments.popup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alexvasilkov.android.commons.state.InstanceState;
import com.alexvasilkov.android.commons.state.InstanceStateGson;
import com.alexvasilkov.android.commons.state.InstanceStateManager;

import no.ixsalio.osl.backend.interfaces.OnActivityResultListener;
import no.ixsalio.osl.utilities.PopupItem;

/**
 * Base for popups that report back to the host activity under a request code. The request code,
 * popup item and a deferred dismissal are carried across recreation in the saved state.
 */
public abstract class BasePopupDialogFragment extends DialogFragment
        implements View.OnClickListener {

    @InstanceState
    private int requestCode;

    /**
     * Stored as Gson JSON in the bundle rather than as a bundle value.
     */
    @InstanceStateGson
    private PopupItem popupItem;

    @InstanceState
    private boolean mIsDismissed;
    /**
     * Not annotated, so it is not saved; it is true only between onSaveInstanceState and the next
     * onStart or restore.
     */
    private boolean mIsStateSaved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores requestCode, popupItem and mIsDismissed before anything else reads them.
        onRestoreInstanceState(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dismissal recorded while the state was saved is carried out here, on recreation,
        // instead of showing the dialog again.
        if (mIsDismissed) {
            super.dismissAllowingStateLoss();
            return null;
        } else {
            return super.onCreateDialog(savedInstanceState);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        InstanceStateManager.restoreInstanceState(this, savedInstanceState);
        mIsStateSaved = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started again, the state is no longer saved, so dismiss acts at once again.
        mIsStateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InstanceStateManager.saveInstanceState(this, outState);
        mIsStateSaved = true;
    }

    @Override
    public void dismiss() {
        // After the state is saved, dismissal is deferred until the dialog is recreated
        if (mIsStateSaved) {
            mIsDismissed = true;
        } else {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing with allowed state loss avoids the exception a plain commit throws after the
        // host has saved its state, but the add may then be lost.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void returnResult(boolean success) {

        // Maps true to RESULT_OK (-1) and false to RESULT_CANCELED (0).
        int resultCode = success ? Activity.RESULT_OK : Activity.RESULT_CANCELED;

        Activity activity = getActivity();
        // If the fragment is detached or the host lacks the interface, the result is dropped; the
        // intent argument is always null.
        if(activity != null && activity instanceof OnActivityResultListener) {
            ((OnActivityResultListener)activity).onActivityResult(requestCode, resultCode, null);
        }
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public PopupItem getPopupItem() {
        return popupItem;
    }

    public void setPopupItem(PopupItem popupItem) {

        this.popupItem = popupItem;
    }
}
