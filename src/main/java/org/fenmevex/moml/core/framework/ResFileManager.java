package org.fenmevex.moml.core.framework;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Finds the files documents name: "/x" in the application's assets (moml/x) or, failing that, the
 * absolute file; "storage:x" in the app's files folder; "file://…" as a file.
 */
public class ResFileManager {
	private final Context context;

	public ResFileManager(Context context) {
		this.context = context;
	}

	/** null when there is no such file. */
	public InputStream getResource(String path) {
		try {
			if (path.startsWith("/")) {
				try {
					return context.getAssets().open(calculateResPath(path));
				} catch (Exception e) {
					// not an asset: an absolute file
				}
			}
			return new FileInputStream(convertStoragePathToAbolutePath(path.replaceFirst("^file://", "")));
		} catch (Exception e) {
			return null;
		}
	}

	public String convertStoragePathToAbolutePath(String path) {
		if (path.startsWith("storage:")) {
			return new File(context.getFilesDir(), path.substring(8).replaceFirst("^/", "")).getPath();
		}
		return path;
	}

	/** The asset path of an application file, or the absolute path of a storage: one. */
	public String calculateResPath(String path) {
		return path.startsWith("/") ? "moml" + path : convertStoragePathToAbolutePath(path);
	}
}
