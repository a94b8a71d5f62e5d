/*
 * Holds a label's normal text colour and its pressed-colour setting, stores each change as an
 * attribute of the label, and rebuilds the view's colour list whenever either one changes.
 */
package org.fenmevex.moml.core.framework;

import android.content.res.ColorStateList;
import android.graphics.Color;

import org.fenmevex.moml.framework.pub.ui.MOMLUILabel;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * The font face and the text colours of a label; the colours go to its view as one
 * ColorStateList (pressed, other).
 */
public class TextStyler {
	private final MOMLUILabel label;
	private int textColor = Color.BLACK;
	private String pressedTextColor = "auto";

	public TextStyler(MOMLUILabel label) {
		this.label = label;
	}

	public void setFontFace(String fontFace) {
		label.setAttrValue("fontFace", fontFace);
		MOMLUILabel.applyFontFace(label, label.getCtrlView(), fontFace);
	}

	public void setTextColor(String color) {
		if (MOMLMisc.isNotEmpty(color)) {
			textColor = MOMLColor.parseColor(color);
			label.setAttrValue("textColor", color);
			applyColors();
		}
	}

	/** "auto": the text colour at half its alpha. */
	public void setPressedTextColor(String color) {
		if (MOMLMisc.isNotEmpty(color)) {
			if (!color.equals("auto")) {
				MOMLColor.parseColor(color);
			}
			pressedTextColor = color;
			label.setAttrValue("pressedTextColor", color);
			applyColors();
		}
	}

	private void applyColors() {
		// With "auto" the RGB bits are kept and the alpha is halved, then shifted back into the
		// top byte: black 0xFF000000 gives 255 / 2 = 127, so 0x7F000000.
		int pressed = pressedTextColor.equals("auto") ? (textColor & 0xffffff) | (Color.alpha(textColor) / 2 << 24)
				: MOMLColor.parseColor(pressedTextColor);
		// The pressed set comes first because a ColorStateList uses the first set that matches,
		// and the empty set matches every state.
		label.getCtrlView().setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} },
				new int[] { pressed, textColor }));
	}
}
