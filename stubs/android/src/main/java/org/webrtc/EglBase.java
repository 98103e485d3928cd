// Stand-in for org.webrtc.EglBase of the WebRTC Android library (not on Maven Central): no EGL,
// just the handle CallUtils passes around.
package org.webrtc;

public class EglBase {

    /** The shared EGL context handle. */
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
