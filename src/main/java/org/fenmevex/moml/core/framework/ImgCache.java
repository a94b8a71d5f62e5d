package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Loads the images of one UI object: files through the ResFileManager at once, http(s) URLs on a
 * thread of their own. Each comes back on the main thread through the owner's updateImage; an
 * answer for a path no longer asked for under its key is dropped.
 */
public class ImgCache {
	private final UIViewHost owner;
	/** key → the path last asked for */
	private final HashMap<String, String> paths = new HashMap<String, String>();

	public ImgCache(UIViewHost owner) {
		this.owner = owner;
	}

	public void getImg(final MOMLContext context, final String path, final String key, int width, int height, String state) {
		paths.put(key, path);
		if (!path.startsWith("http://") && !path.startsWith("https://")) {
			post(context, path, key, decode(context.getResFileManager().getResource(path)));
			return;
		}
		new Thread() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					URLConnection conn = new URL(path).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					is = conn.getInputStream();
				} catch (Exception e) {
					// answered as an image that can't be read
				}
				post(context, path, key, decode(is));
			}
		}.start();
	}

	/** Answers on the main thread once the caller's own work there is done. */
	private void post(final MOMLContext context, final String path, final String key, final Bitmap bitmap) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				answer(context, path, key, bitmap);
			}
		});
	}

	private static Bitmap decode(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(new WrappedInputStream(is));
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}

	private void answer(MOMLContext context, String path, String key, Bitmap bitmap) {
		if (!path.equals(paths.get(key))) {
			return;
		}
		if (bitmap == null) {
			context.setError("image", owner, "can't read image " + path);
			return;
		}
		owner.updateImage(key, new BitmapDrawable(owner.getResources(), bitmap), path);
	}

	public void setImgState(String path, String key, String state) {
		if (state.equals("HIDE")) {
			paths.remove(key);
		}
	}

	public void removeImg(String key) {
		paths.remove(key);
	}
}
