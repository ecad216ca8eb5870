/*
 * Returns the versionName of this app's own package from the package manager, or "" if the lookup
 * throws NameNotFoundException.
 */
package com.zbar.lib.tools;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class DeviceUtil {

	/** 当前安装的版本名 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
