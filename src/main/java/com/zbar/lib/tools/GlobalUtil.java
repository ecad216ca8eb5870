/*
 * Starts an activity of the given class from another activity, copying the Bundle into the
 * intent's extras; the two-argument form passes null, and putExtras is then skipped.
 */
package com.zbar.lib.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GlobalUtil {

	public static void startActivity(Activity activity, Class<?> cls) {
		startActivity(activity, cls, null);
	}

	/** 打开cls，bundle里的值作为extras传过去 */
	public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
	}
}
