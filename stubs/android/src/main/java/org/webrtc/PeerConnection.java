// Stand-in for org.webrtc.PeerConnection of the WebRTC Android library (not on Maven Central):
// only the ICE transport policy the callers pass.
package org.webrtc;

public class PeerConnection {

    public enum IceTransportsType {
        NONE, RELAY, NOHOST, ALL
    }
}
