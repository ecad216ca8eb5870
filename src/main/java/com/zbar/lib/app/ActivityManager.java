/*
 * Process-wide registry of activities, so that exit can close them all at once. Activities join
 * through addActivity and leave only when exit clears the list.
 */
package com.zbar.lib.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源池：记录打开的Activity，退出时全部关闭
 */
public class ActivityManager {

	private static ActivityManager instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private ActivityManager() {
	}

	/**
	 * Synchronized so two threads calling it first cannot create two registries.
	 */
	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/** 加载到资源池中 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭资源池中所有的Activity */
	public void exit() {
		for (Activity activity : activityList) {
			// Skips activities that are already finishing, so finish is not requested twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops the closed activities and leaves the registry empty for the next ones
		// that register.
		activityList.clear();
	}
}
