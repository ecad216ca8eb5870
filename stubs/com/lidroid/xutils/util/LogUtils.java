/*
 * Replaces xUtils 2's LogUtils (com.lidroid.xutils, not served here): d(text) writes a debug line to the
 * Android log.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static void d(String content) {
		// The tag is fixed, unlike xUtils, which builds it from the caller's class and line.
		Log.d("xUtils", content);
	}
}
