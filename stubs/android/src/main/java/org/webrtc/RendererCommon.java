// Stand-in for org.webrtc.RendererCommon of the WebRTC Android library (not on Maven Central):
// the renderer event callback type of SurfaceViewRenderer.init.
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
