// Stand-in for com.ryg.dynamicload.DLBasePluginService of the dynamic-load framework
// (dynamic-load-apk), which no Maven registry serves. The plugin is built into the app, so its
// services run as the app's own services and `that` is the service itself.
package com.ryg.dynamicload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DLBasePluginService extends Service {
	protected Service that = this;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
