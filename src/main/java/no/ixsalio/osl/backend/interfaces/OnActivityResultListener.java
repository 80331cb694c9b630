/*
 * Callback that receives an activity result's request code, result code and returned Intent.
 */
package no.ixsalio.osl.backend.interfaces;

import android.content.Intent;

public interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
