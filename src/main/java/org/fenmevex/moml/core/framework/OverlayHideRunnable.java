package org.fenmevex.moml.core.framework;

import android.view.View;

/**
 * Hides the root layout. When the overlay shares the root layout's parent, it also runs the
 * rotateScreen transition.
 */
final class OverlayHideRunnable implements Runnable {
	private ScreenRotationOverlay rotateState;
	OverlayHideRunnable(ScreenRotationOverlay rotateState) {
		this.rotateState = rotateState;
	}
	@Override
	public final void run() {
		rotateState.owner.getContainer().getRoot().getFrameLayout().setVisibility(View.INVISIBLE);
		if (rotateState.overlayLayout.getParent() == rotateState.owner.getContainer().getRoot().getFrameLayout().getParent()) {
			String condition = "rotateScreen";
			// The angle is followed directly by the duration, e.g. "90duration=300".
			String propertys = new StringBuilder(String.valueOf(rotateState.rotation)).append("duration=").append(rotateState.owner.transitionDuration).toString();
			ViewUtils.runTransition(condition, propertys, rotateState.snapshotLayout, rotateState.overlayLayout, rotateState.owner.getContainer().getRoot().getFrameLayout(), null);
		}
	}
	
}
