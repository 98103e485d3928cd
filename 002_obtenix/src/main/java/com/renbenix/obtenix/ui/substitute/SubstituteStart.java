package com.renbenix.obtenix.ui.substitute;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renbenix.obtenix.MyApplication;
import com.renbenix.util.PreferenceUtil;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

/**
 * Starts the plugin. It is built into the app: init registers it with the dynamic-load manager
 * and starts its InitPluginService, start opens its default activity through SafeDLProxyActivity.
 */
public class SubstituteStart {
	public static final String PLUGIN_PACKAGE = "com.renbenix.plugin.substitute";
	public static final String PLUGIN_DEFAULT_ACTIVITY = PLUGIN_PACKAGE + ".activity.MainActivity";
	public static final String PLUGIN_INIT_SERVICE = PLUGIN_PACKAGE + ".InitPluginService";

	/**
	 * Registers the plugin, sets its package name and GM "plugin_verion", pref is_new_plugin (true
	 * when the version differs from pref plugin_ver, the last one started), and starts its
	 * InitPluginService. Without the plugin's classes it only logs.
	 */
	public static void init(Context context) {
		MyApplication app = MyApplication.application;
		DLPluginPackage pluginPackage = DLPluginManager.getInstance(context)
				.loadBuiltInPlugin(PLUGIN_PACKAGE, PLUGIN_DEFAULT_ACTIVITY);
		if (pluginPackage == null) {
			app.addLog("no plugin found: " + PLUGIN_DEFAULT_ACTIVITY);
			return;
		}
		app.setPluginPakageName(pluginPackage.packageName);
		int version = pluginPackage.packageInfo.versionCode;
		app.getGlobalMap().put("plugin_verion", version);
		String lastVersion = PreferenceUtil.getInstance().getString("plugin_ver", "");
		if (!lastVersion.equals(String.valueOf(version))) {
			PreferenceUtil.getInstance().setBoolean("is_new_plugin", true);
			PreferenceUtil.getInstance().setString("plugin_ver", String.valueOf(version));
		}
		app.addLog("plugin loaded:" + pluginPackage.packageName + " version:" + version);

		if (!DLPluginManager.getInstance(context).startPluginService(context,
				new DLIntent(pluginPackage.packageName, PLUGIN_INIT_SERVICE))) {
			app.addLog("no plugin service: " + PLUGIN_INIT_SERVICE);
		}
	}

	/**
	 * Opens the plugin's default activity in SafeDLProxyActivity, as HostApplicationImp.startActivity
	 * does, from an activity or a service. Does nothing (but log) without a plugin.
	 */
	public static void start(Context context) {
		MyApplication app = MyApplication.application;
		String packageName = app.getPluginPakageName();
		if (TextUtils.isEmpty(packageName)) {
			app.addLog("start: no plugin");
			return;
		}
		DLPluginManager manager = DLPluginManager.getInstance(context);
		DLPluginPackage pluginPackage = manager.getPackage(packageName);
		if (pluginPackage == null) {
			app.addLog("start: plugin not loaded:" + packageName);
			return;
		}
		DLIntent intent = new DLIntent(packageName);
		intent.putExtra("extra.class", manager.getPluginActivityFullPath(intent, pluginPackage));
		intent.putExtra("extra.package", packageName);
		intent.setClass(context, SafeDLProxyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		manager.performStartActivityForResult(context, intent, -1);
	}

	/** Stops the plugin's InitPluginService. */
	public static void stop(Context context) {
		String packageName = MyApplication.application.getPluginPakageName();
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		DLPluginManager.getInstance(context).stopPluginService(context,
				new DLIntent(packageName, PLUGIN_INIT_SERVICE));
	}
}
