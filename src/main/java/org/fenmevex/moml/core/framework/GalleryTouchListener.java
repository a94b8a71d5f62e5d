package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/** Hands the gallery's touches to its swipe and zoom logic; what that leaves becomes a click. */
public class GalleryTouchListener implements View.OnTouchListener {
	private final MOMLUIGallery gallery;

	public GalleryTouchListener(MOMLUIGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return MOMLUIGallery.getBaseGallery(gallery).touchEvent(event);
	}
}
