/*
 * Replaces xUtils 2's BitmapUtils (com.lidroid.xutils, not served here): the app's adapters only
 * construct it, so it only keeps the context.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}
}
