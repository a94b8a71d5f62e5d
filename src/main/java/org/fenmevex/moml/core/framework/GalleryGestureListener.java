package org.fenmevex.moml.core.framework;

import android.view.GestureDetector;
import android.view.MotionEvent;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseGallery;

/**
 * Gets first refusal of the gallery's touches. A double tap zooms to twice the minimum (at most
 * the maximum) and back; it answers false so the gallery still counts the pointers of the tap.
 */
public class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final MOMLUIBaseGallery gallery;

	public GalleryGestureListener(MOMLUIBaseGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		float min = MOMLUIBaseGallery.getMinZoomOf(gallery);
		float zoom = MOMLUIBaseGallery.getZoomOf(gallery) > min ? min : Math.min(min * 2, MOMLUIBaseGallery.getMaxZoomOf(gallery));
		MOMLUIBaseGallery.getParentGalleryOf(gallery).setZoom(zoom);
		return false;
	}
}
