package com.renbenix.plugincommon;

/**
 * Events of one peer connection of the QMRtcItf engine. Objects are org.webrtc types:
 * SessionDescription, IceCandidate, StatsReport.
 */
public interface PeerConnectionEvents {
	void onLocalDescription(Object sdp);

	void onIceCandidate(Object candidate);

	void onIceCandidatesRemoved(Object[] candidates);

	void onIceConnected();

	void onIceDisconnected();

	void onPeerConnectionClosed();

	void onPeerConnectionStatsReady(Object[] reports);

	void onPeerConnectionError(String description);
}
