// Stand-in for com.ryg.dynamicload.internal.DLPluginManager of the dynamic-load framework
// (dynamic-load-apk), which no Maven registry serves. No APK is loaded: a plugin built into the
// app is registered by package name and default activity, and its classes come from the app's
// class loader.
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DLPluginManager {
	private static final String TAG = "DLPluginManager";
	private static DLPluginManager sInstance;

	private final Context mContext;
	private final Map<String, DLPluginPackage> mPackages = new HashMap<String, DLPluginPackage>();

	private DLPluginManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized DLPluginManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DLPluginManager(context);
		}
		return sInstance;
	}

	/**
	 * Registers the plugin built into the app. Returns null, registering nothing, when its default
	 * activity is not among the app's classes.
	 */
	public synchronized DLPluginPackage loadBuiltInPlugin(String packageName, String defaultActivity) {
		ClassLoader loader = mContext.getClassLoader();
		try {
			loader.loadClass(defaultActivity);
		} catch (ClassNotFoundException e) {
			Log.w(TAG, "no plugin: " + defaultActivity + " not found");
			return null;
		}
		PackageInfo info;
		try {
			info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (Exception e) {
			info = new PackageInfo();
		}
		DLPluginPackage pluginPackage = new DLPluginPackage(packageName, defaultActivity, loader, info);
		mPackages.put(packageName, pluginPackage);
		return pluginPackage;
	}

	public synchronized DLPluginPackage getPackage(String packageName) {
		return mPackages.get(packageName);
	}

	/** The activity class the intent names, or the package's default one. */
	public String getPluginActivityFullPath(DLIntent dlIntent, DLPluginPackage pluginPackage) {
		String className = dlIntent.getPluginClass();
		className = (className == null ? pluginPackage.defaultActivity : className);
		if (className.startsWith(".")) {
			className = dlIntent.getPluginPackage() + className;
		}
		return className;
	}

	public void performStartActivityForResult(Context context, DLIntent dlIntent, int requestCode) {
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(dlIntent, requestCode);
		} else {
			context.startActivity(dlIntent);
		}
	}

	/**
	 * Starts the plugin service the intent names. The service runs as a service of the app, so it
	 * must be declared in the app's manifest. Returns false when the package or class is missing.
	 */
	public boolean startPluginService(Context context, DLIntent dlIntent) {
		if (!setServiceClass(context, dlIntent)) {
			return false;
		}
		context.startService(dlIntent);
		return true;
	}

	public boolean stopPluginService(Context context, DLIntent dlIntent) {
		if (!setServiceClass(context, dlIntent)) {
			return false;
		}
		return context.stopService(dlIntent);
	}

	private boolean setServiceClass(Context context, DLIntent dlIntent) {
		DLPluginPackage pluginPackage = getPackage(dlIntent.getPluginPackage());
		if (pluginPackage == null || dlIntent.getPluginClass() == null) {
			Log.w(TAG, "no plugin package " + dlIntent.getPluginPackage());
			return false;
		}
		try {
			pluginPackage.classLoader.loadClass(dlIntent.getPluginClass());
		} catch (ClassNotFoundException e) {
			Log.w(TAG, "no plugin service " + dlIntent.getPluginClass());
			return false;
		}
		dlIntent.setClassName(context, dlIntent.getPluginClass());
		return true;
	}
}
