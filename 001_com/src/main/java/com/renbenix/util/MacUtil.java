package com.renbenix.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class MacUtil {

	/** The Wi-Fi MAC address, e.g. "02:00:00:00:00:00". */
	public static String getMac(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
