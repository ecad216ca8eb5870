/*
 * Reads cached strings stored under a key in the private "cache" preferences file; nothing here
 * writes to that file.
 */
package com.zbar.lib.net;

import android.content.Context;

public class CacheManager {

	/**
	 * 读取key对应的缓存内容，没有时返回null
	 */
	public static String getCacheInfo(Context context, String key) {
		return context.getSharedPreferences("cache", Context.MODE_PRIVATE)
				.getString(key, null);
	}
}
