// Stand-in for com.ryg.dynamicload.internal.DLPluginPackage of the dynamic-load framework
// (dynamic-load-apk), which no Maven registry serves: one registered plugin. Here the plugin is
// built into the app, so its classes come from the app's own class loader.
package com.ryg.dynamicload.internal;

import android.content.pm.PackageInfo;

public class DLPluginPackage {
	public String packageName;
	public String defaultActivity;
	public ClassLoader classLoader;
	public PackageInfo packageInfo;

	public DLPluginPackage(String packageName, String defaultActivity, ClassLoader classLoader,
			PackageInfo packageInfo) {
		this.packageName = packageName;
		this.defaultActivity = defaultActivity;
		this.classLoader = classLoader;
		this.packageInfo = packageInfo;
	}
}
