// Stand-in for com.ryg.dynamicload.internal.DLIntent of the dynamic-load framework
// (dynamic-load-apk), which no Maven registry serves: an Intent naming a plugin package and class.
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
	private String mPluginPackage;
	private String mPluginClass;

	public DLIntent(String pluginPackage) {
		mPluginPackage = pluginPackage;
	}

	public DLIntent(String pluginPackage, String pluginClass) {
		mPluginPackage = pluginPackage;
		mPluginClass = pluginClass;
	}

	public String getPluginPackage() {
		return mPluginPackage;
	}

	/** null means the package's default activity. */
	public String getPluginClass() {
		return mPluginClass;
	}
}
