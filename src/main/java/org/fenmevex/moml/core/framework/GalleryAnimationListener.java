package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseGallery;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/**
 * At the end of a swipe's slide: the image slid in goes under the gallery as its preview, the
 * gallery moves to it (fading in over the preview), swiping is on again and onChange fires.
 */
public class GalleryAnimationListener implements Animation.AnimationListener {
	private final MOMLUIGallery gallery;

	public GalleryAnimationListener(MOMLUIGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		boolean next = animation == MOMLUIGallery.getNextAnimation(gallery);
		if (!next && animation != MOMLUIGallery.getPrevAnimation(gallery)) {
			return;
		}
		MOMLUIGallery.setNextAnimation(gallery, null);
		MOMLUIGallery.setPrevAnimation(gallery, null);
		int target = MOMLUIGallery.getCurrentIndex(gallery) + (next ? 1 : -1);
		MOMLUIGallery.getImgCache(gallery).getImg(gallery.getMomlContext(), MOMLUIGallery.getImagePaths(gallery)[target],
				MOMLUIGallery.GALLERY_PREV_IMG, gallery.getWidth(), gallery.getHeight(), MOMLUIGallery.IMG_CACHE_SHOW);
		if (next) {
			gallery.nextPhoto();
		} else {
			gallery.prevPhoto();
		}
		MOMLUIBaseGallery.enableFlickingOf(MOMLUIGallery.getBaseGallery(gallery));
		gallery.fireEvent("onChange");
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
