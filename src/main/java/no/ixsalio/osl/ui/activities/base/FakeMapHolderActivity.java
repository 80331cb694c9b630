/*
 * A child activity that inflates the layout id given in its intent and can hand back presses to a
 * supplied action; it serves as the embedded content host.
 */
package no.ixsalio.osl.ui.activities.base;

import android.os.Bundle;

public class FakeMapHolderActivity extends OslActivity {

    public static final String EXTRA_LAYOUT_ID = "extra_layout_id";

    private Runnable mBackButtonAction;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // -1 marks a missing extra and leaves only the base layout.
        int layoutId = getIntent().getIntExtra(EXTRA_LAYOUT_ID, -1);
        if (layoutId != -1) {
            setContentView(layoutId);
        }
    }

    @Override
    public void onBackPressed() {
        // When an action is set, the default back handling is skipped.
        if (mBackButtonAction != null) {
            mBackButtonAction.run();
        } else {
            super.onBackPressed();
        }
    }

    public void setBackButtonAction(Runnable mBackButtonAction) {
        this.mBackButtonAction = mBackButtonAction;
    }
}
