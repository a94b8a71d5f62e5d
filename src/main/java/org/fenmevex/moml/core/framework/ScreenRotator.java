package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import org.fenmevex.moml.framework.pub.core.MOMLView;

/**
 * Covers the orientation changes of a MOMLView with a rotation handler: "animation" turns the view
 * back from the old orientation, anything else shows the overlay. The new orientation becomes
 * current when the handler notifies the finish.
 */
public final class ScreenRotator {
	boolean rotating;
	boolean finishing;
	int orientation;
	int offset;
	int animationDuration = 300;
	int transitionDuration = 300;
	private int newOrientation;
	private MOMLView container;
	private RotationHandler handler;

	public ScreenRotator(MOMLView container, String type) {
		this.container = container;
		orientation = newOrientation = ((WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		handler = "animation".equals(type) ? new RotateScreenAnimation(this) : new ScreenRotationOverlay(this);
	}

	MOMLView getContainer() {
		return container;
	}

	View getAnimationView() {
		return container.getRoot().getFrameLayout();
	}

	void onFinishRotation() {
		orientation = newOrientation;
	}

	/** Starts a turn unless the orientation is the one last given; true when one starts. */
	public boolean startRotation(int orientation) {
		if (orientation == newOrientation) return false;
		newOrientation = orientation;
		handler.startRotation(orientation);
		return true;
	}

	public void finishRotation() {
		handler.finishRotation();
	}
}
