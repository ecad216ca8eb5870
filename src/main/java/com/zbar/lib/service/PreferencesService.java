/*
 * Stores two Bluetooth settings in the private preferences file named user and reads them back as
 * a string map. getPreferences gives an empty string and "0" for values never saved.
 */
package com.zbar.lib.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 读写文件user.xml的内容
 * 
 */
public class PreferencesService {
	private Context context;// 上下文

	public PreferencesService(Context context) {
		this.context = context;
	}

	/**
	 * 保存蓝牙信息
	 * 
	 * @param Bluetooth
	 * @param Bluetooth_two
	 */
	public void save(String Bluetooth, Integer Bluetooth_two) {
		// 步骤：1指定操作文件名称 2指定操作文件的权限 3创建文件
		SharedPreferences preferences = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// 步骤：1获取文件编辑器 2通过编辑器对象写数据 3提交数据
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("Bluetooth", Bluetooth);
		// Bluetooth_two is unboxed here, so a null value throws before anything is committed.
		editor.putInt("Bluetooth_two", Bluetooth_two);
		// commit writes synchronously, and its success result is ignored.
		editor.commit();
	}

	public Map<String, String> getPreferences() {

		Map<String, String> params = new HashMap<String, String>();
		SharedPreferences preferences = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);

		params.put("Bluetooth", (preferences
				.getString("Bluetooth", "")));
		params.put("Bluetooth_two", String.valueOf(preferences
				.getInt("Bluetooth_two", 0)));
		return params;
	}
}
