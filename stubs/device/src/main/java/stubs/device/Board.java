// Stand-in for the home device's serial board ("xjb") on Bluetooth. The shell's `board connect SN` powers a board
// with that serial number (12 characters; shorter ones are padded with leading zeros) near the device: a running
// discovery finds it (ACTION_FOUND, then ACTION_DISCOVERY_FINISHED), it pairs at once (no PIN prompt) and takes
// the app's RFCOMM socket. It answers the app's commands with the frames the app reads ("$bT^", head, 16-byte
// body, checksum = XOR of head and body, "\r\n"): 0x30 (ask serial) -> 0x31 with the serial number and version
// 4.60, 0x32 (angle) -> 0x33, 0x34 (power: its battery LED on or off, which the screen shows) -> 0x35 '0'.
// `board key short|long` presses the main key (0x37 '1', then 0x37 '0' after 0.3 s or 2.5 s); `board tool ID`
// reports a wireless emergency tool (0x3f, ID = up to 32 hex digits). Needs the BoardDevice shadow in the
// Robolectric config (Shell has it).
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

public final class Board {
    /** The board's Bluetooth address. */
    static final String MAC = "00:15:83:0B:0A:01";
    private static final byte[] MAGIC = {'$', 'b', 'T', '^'};

    /** The serial number of the powered board, null while there is none. */
    private static volatile String serial;
    /** The app's end of the link, null before the app connected. */
    private static volatile BluetoothSocket socket;
    /** The battery LED as the app's last power command set it; null before the first one. */
    private static volatile Boolean led;

    private Board() {
    }

    static void run(Device d, List<String> a) {
        String what = a.size() > 1 ? a.get(1) : "";
        String arg = a.size() > 2 ? a.get(2) : null;
        if (arg == null) throw new IllegalArgumentException("usage: board connect SN | board key short|long | board tool ID");
        switch (what) {
            case "connect": connect(d, arg); break;
            case "key": key(d, arg.equals("long")); break;
            case "tool": send(0x3f, hex(arg)); break;
            default: throw new IllegalArgumentException("unknown board command: " + what);
        }
    }

    /** The board's battery LED: on, off, or null before the app's first power command. */
    public static Boolean led() {
        return led;
    }

    private static void connect(Device d, String sn) {
        StringBuilder s = new StringBuilder(sn);
        while (s.length() < 12) s.insert(0, '0');
        serial = s.substring(s.length() - 12);
        led = null;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        String name = "xjb-" + serial.substring(8);
        shadowOf(device).setName(name);
        d.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, name));
        d.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        d.pump();
    }

    private static void key(Device d, boolean longPress) {
        send(0x37, new byte[] {'1'});
        d.passTime(longPress ? 2500 : 300);
        send(0x37, new byte[] {'0'});
    }

    /** One frame to the app; the body is zero-padded to 16 bytes. */
    private static synchronized void send(int head, byte[] data) {
        BluetoothSocket s = socket;
        if (s == null) throw new IllegalStateException("board: the app has not connected to it");
        byte[] frame = new byte[24];
        System.arraycopy(MAGIC, 0, frame, 0, 4);
        frame[4] = (byte) head;
        System.arraycopy(data, 0, frame, 5, Math.min(16, data.length));
        byte sum = frame[4];
        for (int i = 5; i < 21; i++) sum ^= frame[i];
        frame[21] = sum;
        frame[22] = '\r';
        frame[23] = '\n';
        try {
            OutputStream feeder = shadowOf(s).getInputStreamFeeder();
            feeder.write(frame);
            feeder.flush();
        } catch (IOException e) {
            throw new IllegalStateException("board: the link is closed (" + e.getMessage() + ")");
        }
    }

    private static byte[] hex(String id) {
        byte[] out = new byte[16];
        for (int i = 0; i < 16 && 2 * i + 2 <= id.length(); i++) {
            out[i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** The app opens the link: a new socket, whose commands a reader thread answers. */
    private static BluetoothSocket open(BluetoothDevice device) throws IOException {
        if (serial == null || !MAC.equals(device.getAddress())) throw new IOException("no such device in range");
        final BluetoothSocket s = Shadow.newInstanceOf(BluetoothSocket.class);
        socket = s;
        Thread reader = new Thread(() -> answer(s), "board");
        reader.setDaemon(true);
        reader.start();
        return s;
    }

    /** Reads the app's commands ("$bT^", head, body, checksum, "\r\n") until the socket is replaced. */
    private static void answer(BluetoothSocket s) {
        InputStream sink = shadowOf(s).getOutputStreamSink();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        try {
            while (socket == s) {
                int n = sink.available();
                if (n == 0) {
                    Thread.sleep(50);
                    continue;
                }
                n = sink.read(buf, 0, Math.min(n, buf.length));
                for (int i = 0; i < n; i++) {
                    line.write(buf[i]);
                    byte[] b = line.toByteArray();
                    if (b.length >= 2 && b[b.length - 2] == '\r' && b[b.length - 1] == '\n') {
                        command(b);
                        line.reset();
                    }
                }
            }
        } catch (IOException | InterruptedException | IllegalStateException e) {
            // the link is gone
        }
    }

    private static void command(byte[] b) {
        int start = -1;
        for (int i = 0; i + 4 < b.length; i++) {
            if (b[i] == '$' && b[i + 1] == 'b' && b[i + 2] == 'T' && b[i + 3] == '^') start = i;
        }
        if (start < 0) return;
        switch (b[start + 4]) {
            case 0x30: {
                byte[] body = new byte[16];
                System.arraycopy(serial.getBytes(), 0, body, 0, 12);
                body[14] = 4;
                body[15] = 60;
                send(0x31, body);
                break;
            }
            case 0x32: send(0x33, new byte[0]); break;
            case 0x34: {
                // the power command (serial number, then '1' or '0') sets the board's battery LED
                if (b.length > start + 5 + 12) led = b[start + 5 + 12] == '1';
                send(0x35, new byte[] {'0'});
                break;
            }
            default: break;
        }
    }

    /** The board's side of BluetoothDevice: pairing at once, and its RFCOMM sockets. */
    @Implements(BluetoothDevice.class)
    public static class BoardDevice extends ShadowBluetoothDevice {
        @RealObject private BluetoothDevice real;

        @Override
        @Implementation
        protected boolean createBond() {
            if (serial == null || !MAC.equals(real.getAddress())) return super.createBond();
            setBondState(BluetoothDevice.BOND_BONDED);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, real)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            return true;
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return open(real);
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocket(int channel) throws IOException {
            return open(real);
        }
    }
}
