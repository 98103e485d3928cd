package com.renbenix.plugincommon;

import org.webrtc.RtcEngine;

/**
 * Where the plugin finds the host's services. The host sets them at start.
 */
public class HostInterfaceManager {
	private static HostApplicationItf hostApplicationItf;
	private static HostNetItf hostNetItf;

	public static void setHostApplicationItf(HostApplicationItf itf) {
		hostApplicationItf = itf;
	}

	public static HostApplicationItf getHostApplicationItf() {
		return hostApplicationItf;
	}

	public static void setHostNetItf(HostNetItf itf) {
		hostNetItf = itf;
	}

	/** Null until something sets it. */
	public static HostNetItf getHostNetItf() {
		return hostNetItf;
	}

	/** The WebRTC engine (stand-in: org.webrtc.RtcEngine in stubs/android). */
	public static QMRtcItf getQMRtcItf() {
		return RtcEngine.getInstance();
	}
}
