package org.fenmevex.moml.framework.pub.util;

import android.graphics.Color;

/**
 * Colours as documents write them: "#rrggbb" or "#aarrggbb".
 */
public class MOMLColor {
	public static int parseColor(String color) {
		return Color.parseColor(color.trim());
	}
}
