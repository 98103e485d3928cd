package com.renbenix.plugincommon;

/**
 * Server settings the host fills in at start (Utilities.init).
 */
public class CommonDefine {
	/** Bare host of the master server (FTP video upload, MQTT). */
	public static String MASTERSERVER_IP = "";
}
