package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/** A tap on the gallery fires its onClick. */
public class GalleryClickListener implements View.OnClickListener {
	private final MOMLUIGallery gallery;

	public GalleryClickListener(MOMLUIGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void onClick(View v) {
		gallery.onClick(v);
	}
}
