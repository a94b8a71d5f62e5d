package org.fenmevex.moml.core.framework;

import android.view.View;

/**
 * Ends an overlay rotation: hides the overlay, removes the snapshot layout and shows the root
 * layout again.
 */
final class OverlayFinishRunnable implements Runnable {
	private ScreenRotationOverlay overlay;

	OverlayFinishRunnable(ScreenRotationOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final void run() {
		overlay.overlayLayout.clearAnimation();
		overlay.overlayLayout.setVisibility(View.INVISIBLE);
		overlay.owner.getContainer().removeView(overlay.snapshotLayout);
		overlay.owner.getContainer().getRoot().getFrameLayout().setVisibility(View.VISIBLE);
		overlay.owner.finishing = false;
	}
}
