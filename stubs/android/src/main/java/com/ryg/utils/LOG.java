// Stand-in for com.ryg.utils.LOG of the dynamic-load framework (dynamic-load-apk), which no Maven
// registry serves: the log calls the plugin makes.
package com.ryg.utils;

import android.util.Log;

public class LOG {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
