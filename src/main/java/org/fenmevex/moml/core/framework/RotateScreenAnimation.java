/*
 * Rotation handler that animates the owner's animation view with a decelerating rotate.
 * startRotation runs the base start, then picks the start angle and pivot from the old and new
 * orientation. The animation listener gets this handler, and RotateEndRunnable later calls
 * superFinishRotation on it. So the base finishRotation is reached only through that path, because
 * the overridden finishRotation does nothing.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

final class RotateScreenAnimation extends BaseRotationHandler {
	
	private ScreenRotator owner;
	
	RotateScreenAnimation(ScreenRotator owner) {
		super(owner);
		this.owner = owner;
	}
	
	/**
	 * Direct route to the base finishRotation, which the override below hides.
	 */
	final void superFinishRotation() {
		super.finishRotation();
	}

	private void startRotateAnimation(int orientation) {
		// The animation is skipped when the owner is not mid-rotation. Marking the owner as
		// finishing means a further startRotation counts as arriving during a finish.
		if (!this.owner.rotating) return;
		
		this.owner.finishing = true;

		int fromDegrees = 90;
		int toDegrees = 0;
		int pivotX = 0;
		int pivotY = 0;
		
		// Orientation pairs 0 to 1 and 3 to 0 start at -90 degrees, while 0 to 3 and 1 to 0 start
		// at 90; all of them turn to 0. Any other pair, such as 1 to 3, turns from 0 to 90. Pivots
		// are absolute pixels: with width 1080 and offset 60, the 0 to 1 pivot is (540, 480).
		if (owner.orientation == 0 && orientation == 1) {
			fromDegrees = -90;
			toDegrees = 0;
			pivotX = owner.getAnimationView().getWidth() / 2;
			pivotY = owner.getAnimationView().getWidth() / 2
					- owner.offset;
		} else if (owner.orientation == 0 && orientation == 3) {
			fromDegrees = 90;
			toDegrees = 0;
			pivotX = owner.getAnimationView().getHeight() / 2;
			pivotY = owner.getAnimationView().getHeight() / 2;
		} else if (owner.orientation == 1 && orientation == 0) {
			fromDegrees = 90;
			toDegrees = 0;
			pivotX = (owner.getAnimationView().getHeight() + owner.offset) / 2;
			// offset / 2 is evaluated first. With height 1920 and offset 60, the pivot is (990,
			// 945).
			pivotY = (owner.getAnimationView().getHeight() - owner.offset / 2) / 2;
		} else if (owner.orientation == 3 && orientation == 0) {
			fromDegrees = -90;
			toDegrees = 0;
			pivotX = owner.getAnimationView().getWidth() / 2;
			pivotY = owner.getAnimationView().getWidth() / 2;
		} else {
			fromDegrees = 0;
			toDegrees = 90;
			pivotX = owner.getAnimationView().getWidth() / 2;
			pivotY = owner.getAnimationView().getWidth() / 2;
		}
		
		AnimationSet animSet = new AnimationSet(true);
		RotateAnimation rotateAni = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
		animSet.setInterpolator(new DecelerateInterpolator());
		animSet.addAnimation(rotateAni);
		animSet.setDuration(owner.animationDuration);
		// The listener is attached to the inner rotate animation, not the set.
		rotateAni.setAnimationListener(new RotateAnimationListener(this));
		owner.getAnimationView().setAnimation(animSet);
	}

	@Override
	public final void finishRotation() {
		
	}

	@Override
	public final void startRotation(int orientation) {
		// The base class runs first, before the animation starts, because startRotateAnimation
		// returns early unless owner.rotating is set.
		super.startRotation(orientation);
		startRotateAnimation(orientation);
	}
}
