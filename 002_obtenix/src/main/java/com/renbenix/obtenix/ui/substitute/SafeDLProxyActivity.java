package com.renbenix.obtenix.ui.substitute;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.renbenix.obtenix.MyApplication;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

/**
 * The host activity a plugin activity runs in: it makes the plugin activity named by the extras
 * extra.class / extra.package, attaches it (its `that` is this) and hands it the lifecycle, keys,
 * results and new intents. Opened without extras (notification, toForegrand) it shows the plugin
 * already running, or else the plugin's default activity.
 */
public class SafeDLProxyActivity extends Activity {
	private DLBasePluginActivity mPlugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication app = MyApplication.application;
		String packageName = getIntent().getStringExtra("extra.package");
		String className = getIntent().getStringExtra("extra.class");
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
			// 无参数: a running proxy stays in front, this one goes away.
			for (Activity ac : app.activityList) {
				if (ac instanceof SafeDLProxyActivity && ac != this && !ac.isFinishing()) {
					finish();
					return;
				}
			}
			packageName = app.getPluginPakageName();
			className = null;
		}
		DLPluginManager manager = DLPluginManager.getInstance(this);
		DLPluginPackage pluginPackage = TextUtils.isEmpty(packageName) ? null : manager.getPackage(packageName);
		if (pluginPackage == null) {
			app.addLog("proxy: no plugin " + packageName);
			finish();
			return;
		}
		if (className == null) {
			className = manager.getPluginActivityFullPath(new DLIntent(packageName), pluginPackage);
		}
		try {
			mPlugin = (DLBasePluginActivity) pluginPackage.classLoader.loadClass(className).newInstance();
		} catch (Exception e) {
			app.addLog("proxy: cannot create " + className + ":" + e);
			finish();
			return;
		}
		mPlugin.attach(this, pluginPackage);
		mPlugin.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mPlugin != null)
			mPlugin.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mPlugin != null)
			mPlugin.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPlugin != null)
			mPlugin.onResume();
	}

	@Override
	protected void onPause() {
		if (mPlugin != null)
			mPlugin.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (mPlugin != null)
			mPlugin.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mPlugin != null)
			mPlugin.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mPlugin != null)
			mPlugin.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mPlugin != null)
			mPlugin.onActivityResult(requestCode, resultCode, data);
	}

	/** The plugin decides; what it leaves unhandled is not handled. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mPlugin != null)
			return mPlugin.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mPlugin != null)
			return mPlugin.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}
}
