package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/**
 * The image under the gallery while it fades in: its background is drawn where the gallery draws
 * an image of that size (scaleType), so the two line up.
 */
public class PreviewImageView extends ImageView {
	private final MOMLUIGallery gallery;

	public PreviewImageView(MOMLUIGallery gallery, Context context) {
		super(context);
		this.gallery = gallery;
	}

	@Override
	public void draw(Canvas canvas) {
		Drawable d = getBackground();
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			d.setBounds(MOMLUIGallery.getBaseGallery(gallery).scaleRect(b.getWidth(), b.getHeight(), 0, 0, getWidth(), getHeight()));
			d.draw(canvas);
		} else {
			super.draw(canvas);
		}
	}
}
