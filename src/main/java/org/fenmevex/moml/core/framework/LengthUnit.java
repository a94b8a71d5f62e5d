package org.fenmevex.moml.core.framework;

/**
 * Lengths as documents write them: a number of pixels, with or without "px".
 */
public class LengthUnit {
	/** -1 when the value can't be read. */
	public static float toPixels(String value, UIViewHost host) {
		try {
			return Float.parseFloat(value.trim().replaceFirst("px$", ""));
		} catch (Exception e) {
			return -1;
		}
	}
}
