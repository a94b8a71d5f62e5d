package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseGallery;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/**
 * A tapped thumbnail (its tag is its index) becomes the gallery's index; the image shown until
 * then fades out as the preview while the new one fades in.
 */
public class ThumbnailClickListener implements View.OnClickListener {
	private final MOMLUIGallery gallery;

	public ThumbnailClickListener(MOMLUIGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		MOMLUIBaseGallery base = MOMLUIGallery.getBaseGallery(gallery);
		if (index == base.getIndex()) {
			return;
		}
		base.setPrevImg(MOMLUIGallery.getPreviewView(gallery));
		gallery.setIndex(index);
		MOMLUIGallery.slideTo(gallery, base, index);
	}
}
