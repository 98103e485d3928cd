// Stand-in for the phone's microphone: a MediaRecorder that records to a file (Robolectric's writes none). From
// start() to stop() it counts the time that passed and on stop() writes that long a recording to the output file:
// AAC frames in ADTS (a stand-in sound; nothing here decodes it). Needs this shadow in the Robolectric config
// (Shell has it); the shell's `hold ID MS` holds a hold-to-record button that long.
package stubs.device;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class Mic extends ShadowMediaRecorder {
    /** One AAC-LC frame of 1024 samples at 44.1 kHz, mono. */
    private static final byte[] FRAME = {0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c};
    private long started;

    @Implementation
    protected void start() {
        super.start();
        started = SystemClock.elapsedRealtime();
    }

    @Implementation
    protected void stop() {
        super.stop();
        if (getOutputPath() == null) return;
        long frames = Math.max(1, (SystemClock.elapsedRealtime() - started) * 44100 / 1024 / 1000);
        int len = 7 + FRAME.length;
        byte[] header = {(byte) 0xff, (byte) 0xf1, 0x50, (byte) (0x40 | (len >> 11)), (byte) (len >> 3), (byte) (((len & 7) << 5) | 0x1f), (byte) 0xfc};
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            for (long i = 0; i < frames; i++) {
                out.write(header);
                out.write(FRAME);
            }
        } catch (IOException e) {
            throw new IllegalStateException("mic: cannot write " + getOutputPath(), e);
        }
    }
}
