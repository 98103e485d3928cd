package com.obtenix.qmsdk.apprtc;

/**
 * The peer connection kept in the global map under "RTCConnection" (App.setPeerConnectionClient).
 * Calls go through CallUtils and HostInterfaceManager.getQMRtcItf(); this is only its handle type.
 */
public class RTCConnection {
}
