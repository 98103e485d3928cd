package com.renbenix.plugincommon;

import android.app.Activity;

import com.renbenix.common.IceServer;

import java.util.LinkedList;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * The WebRTC engine (HostInterfaceManager.getQMRtcItf()): one factory, one peer connection per
 * user id, events through PeerConnectionEvents.
 */
public interface QMRtcItf {
	void initPeerConnection();

	void createPeerConnectionFactory(Activity context, SurfaceViewRenderer localRender,
			EglBase.Context renderEGLContext, PeerConnectionParameters parameters);

	void createPeerConnection(long uid, SurfaceViewRenderer remoteRender, LinkedList<IceServer> iceServers,
			PeerConnection.IceTransportsType type, boolean isCallout, PeerConnectionEvents events);

	void createOffer(long uid);

	void createAnswer(long uid);

	void setRemoteDescription(long uid, SessionDescription sdp);

	void addRemoteIceCandidate(long uid, IceCandidate candidate);

	/** Closes the connection to one user. */
	void close(long uid);

	/** Closes every connection and the factory. */
	void close();

	void setVideoEnabled(boolean enable);

	void switchCamera();

	/** Stores the current statistics in the global map as "baselineReport" (StatsReport[]). */
	void getBaseState();

	void enableStatsEvents(boolean enable, int periodMs);
}
