package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.view.animation.Animation;

/**
 * Ends the rotation of a RotateScreenAnimation once its animation ends, posted so the view is not
 * changed inside the animation's callback.
 */
final class RotateAnimationListener implements Animation.AnimationListener {
	RotateScreenAnimation animation;

	RotateAnimationListener(RotateScreenAnimation animation) {
		this.animation = animation;
	}

	@Override
	public final void onAnimationStart(Animation a) {
	}

	@Override
	public final void onAnimationRepeat(Animation a) {
	}

	@Override
	public final void onAnimationEnd(Animation a) {
		new Handler().post(new RotateEndRunnable(this));
	}
}
