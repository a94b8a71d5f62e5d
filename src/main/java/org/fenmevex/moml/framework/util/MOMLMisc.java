package org.fenmevex.moml.framework.util;

import android.graphics.Rect;

/**
 * Small helpers for attribute values and paths.
 */
public class MOMLMisc {
	/**
	 * A path starting with "/" or naming a scheme (storage:, file:, http:) stands as it is; any
	 * other is taken from the folder relativePath.
	 */
	public static String resolvePath(String relativePath, String path) {
		if (!isNotEmpty(path) || path.startsWith("/") || path.contains(":")) {
			return path;
		}
		return (relativePath == null ? "" : relativePath) + "/" + path;
	}

	public static boolean isNotEmpty(String value) {
		return value != null && value.length() > 0;
	}

	/** 0 when the value is not a number. */
	public static float toFloat(String value) {
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			return 0f;
		}
	}

	/** Comma-separated values, each trimmed. */
	public static String[] splitValues(String value) {
		String[] values = value.split(",");
		for (int i = 0; i < values.length; i++) {
			values[i] = values[i].trim();
		}
		return values;
	}

	/** Whether the '|'-separated value holds the token. */
	public static boolean containsToken(String value, String token) {
		if (value == null) {
			return false;
		}
		for (String t : value.split("\\|")) {
			if (t.trim().equals(token)) {
				return true;
			}
		}
		return false;
	}

	/** Trimmed and lower-case; null becomes "". */
	public static String normalizeValue(String value) {
		return value == null ? "" : value.trim().toLowerCase(java.util.Locale.US);
	}

	/** The image scaled to fit inside the panel, centred sideways, at the panel's top. */
	public static Rect fitTopRect(int imgW, int imgH, int left, int top, int right, int bottom) {
		Rect r = fitCenterRect(imgW, imgH, left, top, right, bottom);
		r.offsetTo(r.left, top);
		return r;
	}

	/** The image as wide as the panel, centred (it may stand out above and below). */
	public static Rect zoomWidthRect(int imgW, int imgH, int left, int top, int right, int bottom) {
		return scaledRect((right - left) / (float) imgW, imgW, imgH, left, top, right, bottom);
	}

	/** The image as high as the panel, centred (it may stand out at the sides). */
	public static Rect zoomHeightRect(int imgW, int imgH, int left, int top, int right, int bottom) {
		return scaledRect((bottom - top) / (float) imgH, imgW, imgH, left, top, right, bottom);
	}

	/** The image scaled to cover the whole panel, centred. */
	public static Rect zoomRect(int imgW, int imgH, int left, int top, int right, int bottom) {
		return scaledRect(Math.max((right - left) / (float) imgW, (bottom - top) / (float) imgH), imgW, imgH, left, top, right, bottom);
	}

	/** The image scaled to fit inside the panel, centred. */
	public static Rect fitCenterRect(int imgW, int imgH, int left, int top, int right, int bottom) {
		return scaledRect(Math.min((right - left) / (float) imgW, (bottom - top) / (float) imgH), imgW, imgH, left, top, right, bottom);
	}

	private static Rect scaledRect(float scale, int imgW, int imgH, int left, int top, int right, int bottom) {
		int w = Math.round(imgW * scale);
		int h = Math.round(imgH * scale);
		int x = left + (right - left - w) / 2;
		int y = top + (bottom - top - h) / 2;
		return new Rect(x, y, x + w, y + h);
	}
}
