package org.fenmevex.moml.core.framework;

import android.view.View;

/**
 * Ends an overlay rotation: hides the overlay, removes the snapshot layout and shows the root
 * layout again.
 */
final class OverlayFinishRunnable implements Runnable {
	private ScreenRotationOverlay rotateState;

	OverlayFinishRunnable(ScreenRotationOverlay rotateState) {
		this.rotateState = rotateState;
	}

	@Override
	public final void run() {
		rotateState.overlayLayout.clearAnimation();
		rotateState.overlayLayout.setVisibility(View.INVISIBLE);
		rotateState.owner.getContainer().removeView(rotateState.snapshotLayout);
		rotateState.owner.getContainer().getRoot().getFrameLayout().setVisibility(View.VISIBLE);
		rotateState.owner.finishing = false;
	}
}
