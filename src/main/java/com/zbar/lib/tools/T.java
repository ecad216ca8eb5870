/*
 * Shows a short Toast with the given text on the given context.
 */
package com.zbar.lib.tools;

import android.content.Context;
import android.widget.Toast;

/** Toast */
public class T {

	public static void showShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
