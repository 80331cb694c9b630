package no.ixsalio.osl.utilities;

import android.view.animation.Animation;

/**
 * An AnimationListener that does nothing, so a subclass overrides only the calls it needs.
 */
public abstract class BaseAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
