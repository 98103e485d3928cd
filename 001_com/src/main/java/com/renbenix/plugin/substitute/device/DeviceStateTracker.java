package com.renbenix.plugin.substitute.device;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Looper;

import com.renbenix.plugin.substitute.common.InteractionWithFirmware;
import com.renbenix.plugin.substitute.common.MessageReadCommon;
import com.renbenix.plugin.substitute.common.str_fm_t;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * USB serial link to the same board as the Bluetooth one: the board's 24-byte frames ("$bT^", head,
 * 16-byte body, checksum, "\r\n") are read from the bulk-in endpoint and go to
 * MessageReadCommon.readMsg(frame, 1) on the main thread; commands go out on the bulk-out endpoint
 * with "\r\n", as over Bluetooth.
 */
public class DeviceStateTracker {

	private static final String ACTION_USB_PERMISSION = "com.renbenix.obtenix.home.USB_PERMISSION";

	private static DeviceStateTracker inst;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private UsbDeviceConnection connection;
	private UsbEndpoint outEndpoint;
	private boolean permissionReceiverRegistered = false;

	public static synchronized DeviceStateTracker getInstance() {
		if (inst == null) {
			inst = new DeviceStateTracker();
		}
		return inst;
	}

	/** Opens the link if the board is already plugged in. */
	public void start() {
		update();
	}

	/** A USB device was plugged in. */
	public void handleAttached() {
		update();
	}

	/**
	 * Looks for the board among the attached USB devices (an interface with bulk in and out
	 * endpoints, not a mass-storage drive) and opens it; asks for permission first if needed.
	 */
	public synchronized void update() {
		if (connection != null) {
			return;
		}
		Context context = HostInterfaceManager.getHostApplicationItf().getApplication();
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			return;
		}
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			UsbInterface intf = findSerialInterface(device);
			if (intf == null) {
				continue;
			}
			if (!usbManager.hasPermission(device)) {
				requestPermission(context, usbManager, device);
				return;
			}
			open(usbManager, device, intf);
			return;
		}
	}

	/** Sends a command to the board; dropped while no board is open. */
	public void onWrite(byte[] value) {
		UsbDeviceConnection conn;
		UsbEndpoint out;
		synchronized (this) {
			conn = connection;
			out = outEndpoint;
		}
		if (conn == null || value == null) {
			return;
		}
		byte[] data = new byte[value.length + 2];
		System.arraycopy(value, 0, data, 0, value.length);
		data[value.length] = '\r';
		data[value.length + 1] = '\n';
		if (conn.bulkTransfer(out, data, data.length, 1000) < 0) {
			HostInterfaceManager.getHostApplicationItf().addlog("usb write error");
		}
	}

	private UsbInterface findSerialInterface(UsbDevice device) {
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface intf = device.getInterface(i);
			if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
				continue;
			}
			if (endpoint(intf, UsbConstants.USB_DIR_IN) != null && endpoint(intf, UsbConstants.USB_DIR_OUT) != null) {
				return intf;
			}
		}
		return null;
	}

	private UsbEndpoint endpoint(UsbInterface intf, int direction) {
		for (int i = 0; i < intf.getEndpointCount(); i++) {
			UsbEndpoint ep = intf.getEndpoint(i);
			if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == direction) {
				return ep;
			}
		}
		return null;
	}

	private void requestPermission(Context context, UsbManager usbManager, UsbDevice device) {
		if (!permissionReceiverRegistered) {
			permissionReceiverRegistered = true;
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						update();
					}
				}
			}, new IntentFilter(ACTION_USB_PERMISSION));
		}
		PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
		usbManager.requestPermission(device, permissionIntent);
	}

	private void open(UsbManager usbManager, UsbDevice device, UsbInterface intf) {
		UsbDeviceConnection conn = usbManager.openDevice(device);
		if (conn == null || !conn.claimInterface(intf, true)) {
			if (conn != null) {
				conn.close();
			}
			HostInterfaceManager.getHostApplicationItf().addlog("usb open failed");
			return;
		}
		connection = conn;
		outEndpoint = endpoint(intf, UsbConstants.USB_DIR_OUT);
		final UsbEndpoint in = endpoint(intf, UsbConstants.USB_DIR_IN);
		HostInterfaceManager.getHostApplicationItf().addlog("usb board open");
		new Thread(new Runnable() {
			@Override
			public void run() {
				read(conn, in);
			}
		}, "usb-board").start();
	}

	/** Reads until the device goes away, cutting the stream into checked frames. */
	private void read(UsbDeviceConnection conn, UsbEndpoint in) {
		UsbRequest request = new UsbRequest();
		request.initialize(conn, in);
		ByteBuffer buffer = ByteBuffer.allocate(Math.max(64, in.getMaxPacketSize()));
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
		while (true) {
			buffer.clear();
			if (!request.queue(buffer)) {
				break;
			}
			UsbRequest done;
			try {
				done = conn.requestWait();
			} catch (Exception e) {
				done = null;
			}
			if (done == null) {
				break;
			}
			pending.write(buffer.array(), 0, buffer.position());
			pending = deliverFrames(pending.toByteArray());
		}
		request.close();
		synchronized (this) {
			if (connection == conn) {
				connection = null;
				outEndpoint = null;
			}
		}
		conn.close();
		HostInterfaceManager.getHostApplicationItf().addlog("usb board closed");
	}

	/** Hands on every whole frame with a good checksum; returns what is left of the stream. */
	private ByteArrayOutputStream deliverFrames(byte[] data) {
		int start = 0;
		while (data.length - start >= str_fm_t.FRAME_LEN) {
			if (data[start] != '$' || data[start + 1] != 'b' || data[start + 2] != 'T' || data[start + 3] != '^') {
				start++;
				continue;
			}
			final byte[] frame = new byte[str_fm_t.FRAME_LEN];
			System.arraycopy(data, start, frame, 0, frame.length);
			str_fm_t fm = str_fm_t.parse(frame);
			if (InteractionWithFirmware.makeCheckSum(fm) != fm.checksum) {
				start++;
				continue;
			}
			start += frame.length;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MessageReadCommon.getInst().readMsg(frame, 1);
				}
			});
		}
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		rest.write(data, start, data.length - start);
		return rest;
	}
}
