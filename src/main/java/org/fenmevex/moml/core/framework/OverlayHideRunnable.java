/*
 * Runs after the overlay's delay. It hides the root frame layout and, while the overlay still sits
 * beside it under the same parent, plays the rotateScreen transition from the snapshot to the root
 * layout.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class OverlayHideRunnable implements Runnable {
	private ScreenRotationOverlay overlay;
	OverlayHideRunnable(ScreenRotationOverlay overlay) {
		this.overlay = overlay;
	}
	@Override
	public final void run() {
		overlay.owner.getContainer().getRoot().getFrameLayout().setVisibility(View.INVISIBLE);
		if (overlay.overlayLayout.getParent() == overlay.owner.getContainer().getRoot().getFrameLayout().getParent()) {
			// The angle and the duration are concatenated directly, so rotation 90 with duration
			// 300 gives 90duration=300.
			String properties = overlay.rotation + "duration=" + overlay.owner.transitionDuration;
			ViewUtils.runTransition("rotateScreen", properties, overlay.snapshotLayout, overlay.overlayLayout, overlay.owner.getContainer().getRoot().getFrameLayout(), null);
		}
	}
	
}
