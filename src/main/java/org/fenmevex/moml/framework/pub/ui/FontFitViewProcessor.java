package org.fenmevex.moml.framework.pub.ui;

import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shrinks a TextView's text, a pixel at a time from the maximum size down to the minimum, until
 * it fits the view. An axis whose size is "auto" (autoSizeMode bit 1 width, 2 height) always fits.
 */
public class FontFitViewProcessor {
	private final TextView view;
	private float maxTextSize;
	private float minTextSize;

	public FontFitViewProcessor(TextView view) {
		this.view = view;
		this.maxTextSize = view.getTextSize();
	}

	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
	}

	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
	}

	/** True when the text at the maximum size doesn't fit; it is then set to a size that does, or the minimum. */
	public boolean checkResizeTextIsNeeded(int autoSizeMode) {
		int w = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
		int h = view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
		if (w <= 0 || h <= 0 || minTextSize <= 0 || minTextSize >= maxTextSize || fits(maxTextSize, w, h, autoSizeMode)) {
			return false;
		}
		float size = maxTextSize - 1;
		while (size > minTextSize && !fits(size, w, h, autoSizeMode)) {
			size--;
		}
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
		return true;
	}

	private boolean fits(float size, int w, int h, int autoSizeMode) {
		TextPaint paint = new TextPaint(view.getPaint());
		paint.setTextSize(size);
		CharSequence text = view.getText();
		if (view.getMaxLines() == 1 || (autoSizeMode & 1) != 0) {
			return ((autoSizeMode & 1) != 0 || paint.measureText(text, 0, text.length()) <= w)
					&& ((autoSizeMode & 2) != 0 || paint.getFontMetricsInt(null) <= h);
		}
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, w)
				.setLineSpacing(view.getLineSpacingExtra(), view.getLineSpacingMultiplier()).setIncludePad(false).build();
		return (autoSizeMode & 2) != 0 || layout.getHeight() <= h;
	}
}
