/*
 * Parses JSON text into the generic type described by a TypeToken, using one shared Gson instance;
 * any JsonParseException, including malformed syntax, yields null.
 */
package com.zbar.lib.tools;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

public class JsonUtil {

	private static final Gson gson = new Gson();

	/**
	 * JSON文本转为对象；文本不能解析时返回null
	 */
	public static <T> T json2Bean(String json, TypeToken<T> typeToken) {
		try {
			return gson.fromJson(json, typeToken);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
