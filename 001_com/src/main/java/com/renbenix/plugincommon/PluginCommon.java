package com.renbenix.plugincommon;

/**
 * Values shared by host and plugin.
 */
public class PluginCommon {
	/** obtenix.phone / obtenix.device / substitute.master / substitute.sub; set by the host at start. */
	public static String start_mode = "";
	public static boolean isLogin = false;
}
