/*
 * Stands in for the push service SDK's PushManager (com.igexin.sdk), which is not had here: initialize
 * only notes in the log that the app asked for the push connection.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		Log.d("PushManager", "push initialized for " + context.getPackageName() + " (stand-in, no push service)");
	}
}
