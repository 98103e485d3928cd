// Stand-in for the phone's back camera as a scanner sees it: the shell's `scan TEXT` holds a QR code with that text
// in front of it. The preview surface of the screen comes up (a scanner opens the camera then), and the next
// preview frame the app asks for shows the code (NV21, the camera's preview size). Needs this shadow in the
// Robolectric config (Shell has it).
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@Implements(Camera.class)
public class Lens extends ShadowCamera {
    /** The camera the app has open, null while none is. */
    private static volatile Camera open;
    @RealObject private Camera real;

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int id) {
        open = ShadowCamera.open(id);
        return open;
    }

    @Implementation
    protected void release() {
        super.release();
        if (open == real) open = null;
    }

    static void scan(Device d, String text) {
        if (text.isEmpty()) throw new IllegalArgumentException("usage: scan TEXT");
        if (open == null) {
            for (View root : d.windows()) surfacesUp(root);
            d.pump();
        }
        Camera camera = open;
        if (camera == null) throw new IllegalStateException("scan: no camera is on");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
        } catch (WriterException e) {
            throw new IllegalArgumentException("scan: " + e.getMessage(), e);
        }
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 0xff);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 0x80);
        int left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) nv21[(top + y) * w + left + x] = 0;
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        d.passTime(500);
    }

    private static void surfacesUp(View v) {
        if (!v.isShown()) return;
        if (v instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) v).getHolder();
            for (SurfaceHolder.Callback c : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(holder);
                c.surfaceChanged(holder, 0, v.getWidth(), v.getHeight());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfacesUp(((ViewGroup) v).getChildAt(i));
        }
    }
}
