package com.renbenix.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

	/** True when a process of exactly this name runs (e.g. "com.yyzzt.phone:daemon"). */
	public static boolean isProessRunning(Context context, String proessName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		if (lists == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : lists) {
			if (info.processName.equals(proessName)) {
				return true;
			}
		}
		return false;
	}
}
