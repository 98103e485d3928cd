package com.renbenix.obtenix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the app (its launcher activity) when the device has booted. MyApplication turns it off
 * when the phone app is exited by the user.
 */
public class BootUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			return;
		}
		Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (start != null) {
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(start);
		}
	}
}
