/*
 * Keeps one battery-change receiver per host process and, at most once a minute, logs the battery
 * level and tells ChargingHandler to act. The receiver instance lives in the host's global map
 * under "BatteryReceiver", so repeated register calls reuse it, and a
 * "BatteryReceiver:batterystatus" entry starts at 0.
 */
package com.renbenix.plugin.substitute.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.renbenix.plugin.substitute.bluetooth.connection.ChargingHandler;
import com.renbenix.plugincommon.HostInterfaceManager;

public class BatteryReceiver extends BroadcastReceiver {
	/**
	 * Starting at 0 means the first broadcast is always handled, because the current time in
	 * milliseconds is far above 60000.
	 */
	private long lastReportTime=0;
	public static void register(Context context) {
		if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver") == null) {
			BatteryReceiver batteryRev = new BatteryReceiver();
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BatteryReceiver", batteryRev);
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BatteryReceiver:batterystatus", 0);
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Each call registers the shared instance again with the given context, even if it was
		// created earlier.
		context.registerReceiver((BroadcastReceiver) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver"), filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		long curTime=System.currentTimeMillis();
		// 每分钟最多处理一次
		if(curTime-lastReportTime<60000)
		{
			return;
		}
		lastReportTime=System.currentTimeMillis();
		int level = intent.getIntExtra("level", 0);
		int scale = intent.getIntExtra("scale", 100);
		int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
		int health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
		// Integer percentage, e.g. level 45 and scale 200 give 4500 / 200 = 22.
		int percentage = level * 100 / scale;
		Log.w("sub","bat："+percentage+"%:");
		HostInterfaceManager.getHostApplicationItf().addlog("bat："+percentage+"%:"+status+":"+health);
		// Empty message 0 is sent on every handled broadcast, so charging logic runs at most once
		// a minute.
		ChargingHandler.getInstance().sendEmptyMessage(0);
	}
}
