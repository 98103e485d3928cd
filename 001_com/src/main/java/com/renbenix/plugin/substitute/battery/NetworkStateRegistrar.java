package com.renbenix.plugin.substitute.battery;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.renbenix.plugin.substitute.receiver.NetworkStateReceiver;
import com.renbenix.plugincommon.HostInterfaceManager;

/**
 * Registers a NetworkStateReceiver for connectivity changes once; the instance is kept in the
 * host's global map, like BatteryReceiver's.
 */
public class NetworkStateRegistrar {

	public static void register(Context context) {
		if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("NetworkStateReceiver") == null) {
			NetworkStateReceiver receiver = new NetworkStateReceiver();
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("NetworkStateReceiver", receiver);
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}
}
