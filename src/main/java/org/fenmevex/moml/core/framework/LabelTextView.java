package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.widget.TextView;

import org.fenmevex.moml.framework.pub.ui.FontFitViewProcessor;
import org.fenmevex.moml.framework.pub.ui.MOMLUILabel;

/**
 * The view of a label. It makes the label's FontFitViewProcessor and fits the text again (through
 * the label's onRatioChanged) whenever its size or its text changes.
 */
public class LabelTextView extends TextView {
	private final MOMLUILabel label;

	public LabelTextView(MOMLUILabel label, Context context) {
		super(context);
		this.label = label;
		label.setFontFit(new FontFitViewProcessor(this));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		label.onRatioChanged();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// TextView's constructor sets text before label is set.
		if (label != null && label.getFontFit() != null) {
			label.onRatioChanged();
		}
	}

	/** A size that isn't positive (a fontSize that can't be read) leaves the size as it is. */
	@Override
	public void setTextSize(int unit, float size) {
		if (size > 0) {
			super.setTextSize(unit, size);
		}
	}
}
