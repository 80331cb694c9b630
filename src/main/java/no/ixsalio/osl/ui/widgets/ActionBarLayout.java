/*
 * Builds a title bar by inflating base_action_bar into itself and keeping references to its title,
 * subtitle, back button, progress indicator, text button and image button. Callers then set text
 * and toggle each part's visibility. The back button is wired at construction to forward clicks to
 * the hosting Activity's back handling.
 */
package no.ixsalio.osl.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alexvasilkov.android.commons.utils.Views;

import java.util.Locale;

import no.ixsalio.osl.R;

/**
 * Custom layout used as "action bar" title
 */
public class ActionBarLayout extends RelativeLayout implements View.OnClickListener {
	private final TextView mTitle;
	private final TextView mSubtitle;
	private final View mBackButton;
	private final View mProgress;

	private final Button mTextButton;
	private final ImageButton mImageButton;

	public ActionBarLayout(Context context) {
		this(context, null);
	}

	public ActionBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflating with attachToRoot true makes the layout's children direct children of this
		// view, so the Views.find lookups below must come after it.
		LayoutInflater.from(context).inflate(R.layout.base_action_bar, this, true);

		mTitle = Views.find(this, R.id.action_bar_title);
		mSubtitle = Views.find(this, R.id.action_bar_subtitle);
		mBackButton = Views.find(this, R.id.action_bar_back_button);
		mProgress = Views.find(this, R.id.action_bar_progress);
		mTextButton = Views.find(this, R.id.action_bar_text_button);
		mImageButton = Views.find(this, R.id.action_bar_image_button);

		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button uses this listener; the other buttons take the listeners passed to
		// setTextButton and setImageButton. The cast requires the view's context to be an
		// Activity.
		switch (v.getId()) {
			case R.id.action_bar_back_button:
				((Activity) getContext()).onBackPressed();
				break;
		}
	}

	public void setTitle(int titleRes) {
		setTitle(getResources().getString(titleRes));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * This class makes the subtitle visible but never hides it, so once set it stays shown.
	 */
	public void setSubtitle(String subtitle) {
		mSubtitle.setVisibility(VISIBLE);
		mSubtitle.setText(subtitle);
	}

	public void showBackButton(boolean show) {
		mBackButton.setVisibility(show ? VISIBLE : GONE);
	}

	public void setTextButton(String text, OnClickListener listener) {
		mTextButton.setVisibility(VISIBLE);
		// Text is upper-cased with the device's default locale, and a null text is passed through
		// unchanged.
		mTextButton.setText(text == null ? null : text.toUpperCase(Locale.getDefault()));
		mTextButton.setOnClickListener(listener);
	}

	public void setImageButton(int resId, OnClickListener listener) {
		mImageButton.setVisibility(VISIBLE);
		mImageButton.setImageResource(resId);
		mImageButton.setOnClickListener(listener);
	}

	public void showImageButton(boolean show) {
		mImageButton.setVisibility(show ? VISIBLE : GONE);
	}

	public void showProgress(boolean show) {
		mProgress.setVisibility(show ? VISIBLE : GONE);
	}
}
