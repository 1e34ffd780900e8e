/*
 * Keeps one process-wide list of activities with no duplicates, and removes activities from it,
 * optionally finishing each one.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.obsavel.videoeditor.util.CommonUtil;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {
	public static List<Activity> activities = new LinkedList<Activity>();

	public static void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void finishActivity(Activity activity, boolean finish) {
		if (activity != null) {
			if (activities.contains(activity)) {
				activities.remove(activity);
			}
			if (finish) {
				if (!activity.isFinishing()) {
					// isDestroyed exists only from API 17, so older devices finish without that
					// check. On newer ones, an already destroyed activity is left alone.
					if (CommonUtil.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						if (!activity.isDestroyed()) {
							activity.finish();
						}
					} else {
						activity.finish();
					}
				}
			}
		}
	}
}
