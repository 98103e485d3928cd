package com.renbenix.plugin.substitute.webrtc.util;

import com.renbenix.plugincommon.HostInterfaceManager;

/**
 * Reads the plugin's strings through the host's context (the plugin has none of its own).
 */
public class StringResolver {

	public static String getString(int resId) {
		return HostInterfaceManager.getHostApplicationItf().getApplication().getString(resId);
	}

	public static String resolve(int resId) {
		return getString(resId);
	}
}
