package com.renbenix.plugincommon;

/**
 * Media settings of a call (CallUtils.initCall, from the preferences).
 */
public class PeerConnectionParameters {
	/** Of the last parameters made; read by the stats code. */
	public static boolean videoCallEnabled;
	public final boolean loopback;
	public final boolean tracing;
	public final int videoWidth;
	public final int videoHeight;
	public final int videoFps;
	public final int videoMaxBitrate;
	public final String videoCodec;
	public final boolean videoCodecHwAcceleration;
	public final boolean captureToTexture;
	public final int audioStartBitrate;
	public final String audioCodec;
	public final boolean noAudioProcessing;
	public final boolean aecDump;
	public final boolean useOpenSLES;
	public final boolean disableBuiltInAEC;
	public final boolean disableBuiltInAGC;
	public final boolean disableBuiltInNS;
	public final boolean enableLevelControl;

	public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
			int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
			boolean videoCodecHwAcceleration, boolean captureToTexture, int audioStartBitrate,
			String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean useOpenSLES,
			boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS,
			boolean enableLevelControl) {
		PeerConnectionParameters.videoCallEnabled = videoCallEnabled;
		this.loopback = loopback;
		this.tracing = tracing;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		this.videoFps = videoFps;
		this.videoMaxBitrate = videoMaxBitrate;
		this.videoCodec = videoCodec;
		this.videoCodecHwAcceleration = videoCodecHwAcceleration;
		this.captureToTexture = captureToTexture;
		this.audioStartBitrate = audioStartBitrate;
		this.audioCodec = audioCodec;
		this.noAudioProcessing = noAudioProcessing;
		this.aecDump = aecDump;
		this.useOpenSLES = useOpenSLES;
		this.disableBuiltInAEC = disableBuiltInAEC;
		this.disableBuiltInAGC = disableBuiltInAGC;
		this.disableBuiltInNS = disableBuiltInNS;
		this.enableLevelControl = enableLevelControl;
	}
}
