// Stand-in for com.ryg.dynamicload.DLBasePluginActivity of the dynamic-load framework
// (dynamic-load-apk), which no Maven registry serves. A plugin activity runs either inside a proxy
// activity of the host (attach: `that` = the proxy, and window, views, resources, intent and
// finish go to it; the proxy calls the lifecycle methods) or, not attached, as an ordinary
// activity (`that` = this).
package com.ryg.dynamicload;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ryg.dynamicload.internal.DLPluginPackage;

public class DLBasePluginActivity extends Activity {
	/** The activity on screen: the proxy when attached, else this. */
	protected Activity that = this;
	protected DLPluginPackage mPluginPackage;
	private boolean mProxied = false;

	/** Called by the proxy before onCreate. */
	public void attach(Activity proxyActivity, DLPluginPackage pluginPackage) {
		that = proxyActivity;
		mPluginPackage = pluginPackage;
		mProxied = true;
	}

	// Lifecycle: the proxy has run the framework's part already, so attached plugins skip super.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (!mProxied) {
			super.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		if (!mProxied) {
			super.onStart();
		}
	}

	@Override
	public void onRestart() {
		if (!mProxied) {
			super.onRestart();
		}
	}

	@Override
	public void onResume() {
		if (!mProxied) {
			super.onResume();
		}
	}

	@Override
	public void onPause() {
		if (!mProxied) {
			super.onPause();
		}
	}

	@Override
	public void onStop() {
		if (!mProxied) {
			super.onStop();
		}
	}

	@Override
	public void onDestroy() {
		if (!mProxied) {
			super.onDestroy();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (!mProxied) {
			super.onNewIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mProxied) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Attached: false, the key is not handled (the proxy then does nothing more with it). */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mProxied ? false : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mProxied ? false : super.onKeyUp(keyCode, event);
	}

	// What the plugin calls on itself, handed to the proxy when attached.
	@Override
	public void setContentView(int layoutResID) {
		if (mProxied) {
			that.setContentView(layoutResID);
		} else {
			super.setContentView(layoutResID);
		}
	}

	@Override
	public void setContentView(View view) {
		if (mProxied) {
			that.setContentView(view);
		} else {
			super.setContentView(view);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (mProxied) {
			that.setContentView(view, params);
		} else {
			super.setContentView(view, params);
		}
	}

	@Override
	public <T extends View> T findViewById(int id) {
		return mProxied ? that.<T>findViewById(id) : super.<T>findViewById(id);
	}

	/** Also serves requestWindowFeature, which asks getWindow(). */
	@Override
	public Window getWindow() {
		return mProxied ? that.getWindow() : super.getWindow();
	}

	@Override
	public Resources getResources() {
		return mProxied ? that.getResources() : super.getResources();
	}

	@Override
	public Object getSystemService(String name) {
		return mProxied ? that.getSystemService(name) : super.getSystemService(name);
	}

	@Override
	public Intent getIntent() {
		return mProxied ? that.getIntent() : super.getIntent();
	}

	@Override
	public void setIntent(Intent newIntent) {
		if (mProxied) {
			that.setIntent(newIntent);
		} else {
			super.setIntent(newIntent);
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		if (mProxied) {
			that.setRequestedOrientation(requestedOrientation);
		} else {
			super.setRequestedOrientation(requestedOrientation);
		}
	}

	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		return mProxied ? that.moveTaskToBack(nonRoot) : super.moveTaskToBack(nonRoot);
	}

	@Override
	public void finish() {
		if (mProxied) {
			that.finish();
		} else {
			super.finish();
		}
	}
}
