/*
 * Holds the application context rather than the caller's, and hands out the app's internal cache
 * directory; each getInstance call builds a new object.
 */
package com.zbar.lib.tools;

import android.content.Context;

import java.io.File;

public class FileManager {

	private Context context;

	private FileManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FileManager getInstance(Context context) {
		return new FileManager(context);
	}

	/** 缓存目录 */
	public File getCacheFolder() {
		return context.getCacheDir();
	}
}
