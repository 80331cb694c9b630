package no.ixsalio.osl.ui.activities.base;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import no.ixsalio.osl.backend.interfaces.OnActivityResultListener;

/**
 * Base of the app's screens. Popups hand their answers to the host through
 * {@link OnActivityResultListener}, so a screen handles them in its own onActivityResult.
 */
public abstract class BaseActivity extends AppCompatActivity implements OnActivityResultListener {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The toolbar's up arrow goes back, as the action bar's back button does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * For screens that have set their toolbar as the support action bar.
     */
    @NonNull
    public ActionBar getSupportActionBarNonNull() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            throw new IllegalStateException("No support action bar is set");
        }
        return actionBar;
    }

    public void showToast(@StringRes int textId) {
        Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
    }

    protected void setTitleWithCounter(@StringRes int titleId, int count) {
        setTitle(buildToolbarTitle(getString(titleId), count));
    }

    /**
     * With count 3 the title is followed by " (3)". With 0, only the title is given.
     */
    protected CharSequence buildToolbarTitle(String title, int count) {
        return count > 0 ? title + " (" + count + ")" : title;
    }

}
