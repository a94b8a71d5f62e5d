package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseGallery;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/**
 * Ends a swipe. 0 slides on to the next image, 1 back to the previous one, at swipeThreshold px a
 * frame (GalleryAnimationListener then moves the index). 2 and 3, and 0 or 1 with no image that
 * way, bring the dragged image back 50 px a frame.
 */
public class GalleryHandler extends Handler {
	private final MOMLUIBaseGallery gallery;

	public GalleryHandler(MOMLUIBaseGallery gallery) {
		super(Looper.getMainLooper());
		this.gallery = gallery;
	}

	@Override
	public void handleMessage(Message msg) {
		MOMLUIGallery parent = MOMLUIBaseGallery.getParentGalleryOf(gallery);
		int offset = MOMLUIBaseGallery.getDragOffsetOf(gallery);
		int index = MOMLUIBaseGallery.getIndexOf(gallery);
		if ((msg.what == 0 && index + 1 < parent.getCount()) || (msg.what == 1 && index > 0)) {
			int distance = (msg.what == 0 ? -gallery.getWidth() : gallery.getWidth()) - offset;
			AnimationSet slide = new AnimationSet(true);
			slide.addAnimation(new TranslateAnimation(0, distance, 0, 0));
			slide.setDuration(Math.max(1, Math.abs(distance) * 16 / Math.max(1, MOMLUIBaseGallery.getSwipeThresholdOf(gallery))));
			// The end starts the fade-in at once; without fillAfter the parent would clear it.
			slide.setFillAfter(true);
			slide.setAnimationListener(MOMLUIGallery.getAnimationListener(parent));
			if (msg.what == 0) {
				MOMLUIGallery.setNextAnimation(parent, slide);
			} else {
				MOMLUIGallery.setPrevAnimation(parent, slide);
			}
			gallery.startAnimation(slide);
			return;
		}
		MOMLUIBaseGallery.resetSwipeThreshold(gallery);
		int step = MOMLUIBaseGallery.getSwipeThresholdOf(gallery);
		if (Math.abs(offset) > step) {
			MOMLUIBaseGallery.setDragOffsetOf(gallery, offset - Integer.signum(offset) * step);
			sendEmptyMessageDelayed(msg.what, 16);
		} else {
			MOMLUIBaseGallery.setDragOffsetOf(gallery, 0);
			MOMLUIBaseGallery.enableFlickingOf(gallery);
		}
		gallery.invalidate();
	}
}
