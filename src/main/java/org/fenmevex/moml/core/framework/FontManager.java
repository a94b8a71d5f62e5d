package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces by family name, or from a font file of the application's assets or storage.
 */
public class FontManager {
	private final Context context;

	public FontManager(Context context) {
		this.context = context;
	}

	/** null when the font can't be had. */
	public Typeface getTypeface(String face, int style) {
		try {
			if (face.startsWith("moml/")) {
				return Typeface.create(Typeface.createFromAsset(context.getAssets(), face), style);
			}
			if (face.startsWith("/")) {
				return Typeface.create(Typeface.createFromFile(face), style);
			}
			// An unknown family gives the default one: null then, so that a caller tries its next face.
			Typeface typeface = Typeface.create(face, style);
			return typeface.equals(Typeface.create((String) null, style)) && !face.equals("sans-serif") ? null : typeface;
		} catch (Exception e) {
			return null;
		}
	}
}
