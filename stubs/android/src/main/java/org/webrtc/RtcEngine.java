// Stand-in for the native WebRTC engine behind com.renbenix.plugincommon.QMRtcItf (a vendor build of
// the WebRTC Android library, not on Maven Central). No media: per user id it writes offer/answer
// SDP text and ICE candidate lines, reports ICE connected once it has its local description, the
// remote description and a remote candidate, and sends empty statistics. Events arrive on the main
// looper.
package org.webrtc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renbenix.common.IceServer;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PeerConnectionEvents;
import com.renbenix.plugincommon.PeerConnectionParameters;
import com.renbenix.plugincommon.QMRtcItf;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class RtcEngine implements QMRtcItf {
    private static RtcEngine inst;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Peer> peers = new ConcurrentHashMap<>();
    private PeerConnectionParameters parameters;
    private boolean videoEnabled = true;
    private Timer statsTimer;

    private static class Peer {
        LinkedList<IceServer> iceServers;
        PeerConnection.IceTransportsType type;
        PeerConnectionEvents events;
        SessionDescription local;
        SessionDescription remote;
        boolean remoteCandidate;
        boolean connected;
    }

    public static synchronized RtcEngine getInstance() {
        if (inst == null) {
            inst = new RtcEngine();
        }
        return inst;
    }

    @Override
    public void initPeerConnection() {
        peers.clear();
    }

    @Override
    public void createPeerConnectionFactory(Activity context, SurfaceViewRenderer localRender,
                                            EglBase.Context renderEGLContext, PeerConnectionParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public void createPeerConnection(long uid, SurfaceViewRenderer remoteRender, LinkedList<IceServer> iceServers,
                                     PeerConnection.IceTransportsType type, boolean isCallout, PeerConnectionEvents events) {
        Peer peer = new Peer();
        peer.iceServers = iceServers;
        peer.type = type;
        peer.events = events;
        peers.put(uid, peer);
    }

    @Override
    public void createOffer(long uid) {
        Peer peer = peers.get(uid);
        if (peer != null) {
            describe(peer, SessionDescription.Type.OFFER);
        }
    }

    @Override
    public void createAnswer(long uid) {
        final Peer peer = peers.get(uid);
        if (peer == null) {
            return;
        }
        if (peer.remote == null || peer.remote.type != SessionDescription.Type.OFFER) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    peer.events.onPeerConnectionError("createAnswer without a remote offer");
                }
            });
            return;
        }
        describe(peer, SessionDescription.Type.ANSWER);
    }

    @Override
    public void setRemoteDescription(long uid, SessionDescription sdp) {
        Peer peer = peers.get(uid);
        if (peer != null) {
            peer.remote = sdp;
            checkConnected(peer);
        }
    }

    @Override
    public void addRemoteIceCandidate(long uid, IceCandidate candidate) {
        Peer peer = peers.get(uid);
        if (peer != null && candidate.sdp != null && candidate.sdp.startsWith("candidate:")) {
            peer.remoteCandidate = true;
            checkConnected(peer);
        }
    }

    @Override
    public void close(long uid) {
        final Peer peer = peers.remove(uid);
        if (peer != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    peer.events.onPeerConnectionClosed();
                }
            });
        }
    }

    @Override
    public void close() {
        for (Long uid : peers.keySet()) {
            close(uid);
        }
        enableStatsEvents(false, 0);
        parameters = null;
    }

    @Override
    public void setVideoEnabled(boolean enable) {
        videoEnabled = enable;
    }

    @Override
    public void switchCamera() {
    }

    @Override
    public void getBaseState() {
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("baselineReport", stats());
    }

    @Override
    public synchronized void enableStatsEvents(boolean enable, int periodMs) {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (!enable) {
            return;
        }
        statsTimer = new Timer();
        statsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (final Peer peer : peers.values()) {
                    if (peer.connected) {
                        final StatsReport[] reports = stats();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                peer.events.onPeerConnectionStatsReady(reports);
                            }
                        });
                    }
                }
            }
        }, periodMs, periodMs);
    }

    /** Makes the local description, then gathers one candidate per media line. */
    private void describe(final Peer peer, SessionDescription.Type type) {
        final String ufrag = token(4);
        final SessionDescription sdp = new SessionDescription(type, sdpText(type, ufrag));
        peer.local = sdp;
        handler.post(new Runnable() {
            @Override
            public void run() {
                peer.events.onLocalDescription(sdp);
                String[] mids = videoEnabled ? new String[]{"audio", "video"} : new String[]{"audio"};
                for (int i = 0; i < mids.length; i++) {
                    peer.events.onIceCandidate(new IceCandidate(mids[i], i, candidate(peer, ufrag, i)));
                }
                checkConnected(peer);
            }
        });
    }

    private void checkConnected(final Peer peer) {
        if (!peer.connected && peer.local != null && peer.remote != null && peer.remoteCandidate) {
            peer.connected = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    peer.events.onIceConnected();
                }
            });
        }
    }

    private String sdpText(SessionDescription.Type type, String ufrag) {
        String videoCodec = parameters != null && parameters.videoCodec != null ? parameters.videoCodec.split(" ")[0] : "VP8";
        String audioCodec = parameters != null && parameters.audioCodec != null ? parameters.audioCodec : "opus";
        String setup = type == SessionDescription.Type.OFFER ? "actpass" : "active";
        String ice = "a=ice-ufrag:" + ufrag + "\r\na=ice-pwd:" + token(22) + "\r\n"
                + "a=fingerprint:sha-256 " + fingerprint() + "\r\na=setup:" + setup + "\r\n";
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n")
                .append("o=- ").append(Math.abs(random.nextLong())).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\nt=0 0\r\n")
                .append(videoEnabled ? "a=group:BUNDLE audio video\r\n" : "a=group:BUNDLE audio\r\n")
                .append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\n").append(ice)
                .append("a=mid:audio\r\na=sendrecv\r\na=rtcp-mux\r\n")
                .append("a=rtpmap:111 ").append(audioCodec).append("/48000/2\r\n");
        if (videoEnabled) {
            sb.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\n").append(ice)
                    .append("a=mid:video\r\na=sendrecv\r\na=rtcp-mux\r\n")
                    .append("a=rtpmap:96 ").append(videoCodec).append("/90000\r\n");
        }
        return sb.toString();
    }

    /** A host candidate, or with RELAY a relay candidate on the first TURN server. */
    private String candidate(Peer peer, String ufrag, int component) {
        int port = 50000 + random.nextInt(10000);
        if (peer.type == PeerConnection.IceTransportsType.RELAY && peer.iceServers != null) {
            for (IceServer server : peer.iceServers) {
                if (server.getUri() != null && server.getUri().startsWith("turn:")) {
                    String host = server.getUri().substring(5).split(":")[0];
                    return "candidate:" + (component + 1) + " 1 udp 41885439 " + host + " " + port
                            + " typ relay raddr 0.0.0.0 rport 0 generation 0 ufrag " + ufrag;
                }
            }
        }
        return "candidate:" + (component + 1) + " 1 udp 2122260223 127.0.0.1 " + port
                + " typ host generation 0 ufrag " + ufrag;
    }

    private StatsReport[] stats() {
        double now = System.currentTimeMillis();
        int fps = parameters != null ? parameters.videoFps : 0;
        return new StatsReport[]{
                new StatsReport("ssrc_1_send", "ssrc", now, new StatsReport.Value[]{
                        new StatsReport.Value("googTrackId", "ARDAMSv0"),
                        new StatsReport.Value("googFrameRateSent", String.valueOf(videoEnabled ? fps : 0)),
                        new StatsReport.Value("packetsSent", "0"),
                        new StatsReport.Value("packetsLost", "0")}),
                new StatsReport("bweforvideo", "VideoBwe", now, new StatsReport.Value[]{
                        new StatsReport.Value("googTargetEncBitrate", "0"),
                        new StatsReport.Value("googActualEncBitrate", "0")})
        };
    }

    private String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private String fingerprint() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(i == 0 ? "" : ":").append(String.format("%02X", random.nextInt(256)));
        }
        return sb.toString();
    }
}
