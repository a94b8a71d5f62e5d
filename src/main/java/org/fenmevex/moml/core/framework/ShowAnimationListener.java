/*
 * When the gallery's fade-in ends, the preview under it loses its background and the cached
 * previous image is removed, so both let go of the old picture together.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/** Once the gallery has faded in, the faded-out preview lets go of its image. */
public class ShowAnimationListener implements Animation.AnimationListener {
	private final MOMLUIGallery gallery;

	public ShowAnimationListener(MOMLUIGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		MOMLUIGallery.getPreviewView(gallery).setBackgroundDrawable(null);
		// The preview's background is cleared first, so it no longer draws the bitmap that the
		// cache then drops.
		MOMLUIGallery.getImgCache(gallery).removeImg(MOMLUIGallery.GALLERY_PREV_IMG);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
