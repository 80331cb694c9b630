/*
 * Image button that adds the platform state_active drawable state while its active flag is set, so
 * a state-list drawable can show a distinct look.
 */
package no.ixsalio.osl.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public class ActiveImageButton extends AppCompatImageButton {
	private boolean mActive;

	private static final int[] ACTIVE_STATE_SET = {android.R.attr.state_active};

	public ActiveImageButton(Context context)
	{
		super(context);
	}

	public ActiveImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public boolean isActive()
	{
		return mActive;
	}

	public void setActive(boolean active)
	{
		// State is refreshed only on a change; refreshDrawableState makes the view call
		// onCreateDrawableState again.
		if (mActive != active)
		{
			mActive = active;
			refreshDrawableState();
		}
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace)
	{
		int[] ds;

		if (mActive)
		{
			// One extra slot is reserved for the single state merged from ACTIVE_STATE_SET.
			ds = super.onCreateDrawableState(extraSpace + 1);
			return mergeDrawableStates(ds, ACTIVE_STATE_SET);
		}
		else
		{
			ds = super.onCreateDrawableState(extraSpace);
			return ds;
		}
	}
}
