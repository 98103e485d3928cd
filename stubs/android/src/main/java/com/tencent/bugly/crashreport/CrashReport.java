// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport (not on Maven Central):
// reports nothing, only logs that it was asked to start.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		Log.i("CrashReport", "crash reporting off (stand-in), appId " + appId);
	}
}
