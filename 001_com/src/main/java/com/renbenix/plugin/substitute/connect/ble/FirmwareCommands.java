/*
 * Static helpers that build firmware packets with InteractionWithFirmware and write them through
 * the BleController of the BleConnectManager singleton. Every command goes through sendBytes. The
 * angle and power commands first require a non-empty saved device serial number and return false
 * without sending if it is missing.
 */
package com.renbenix.plugin.substitute.connect.ble;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.InteractionWithFirmware;
import com.renbenix.plugin.substitute.common.str_ang_t;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

import com.renbenix.plugin.substitute.device.DeviceStateTracker;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class FirmwareCommands {

	/**
	 * Returns true without writing when no adapter is present or the "noble" preference is "1".
	 * Returns false for null data, while writeBlocked is set, on a failed write or on an
	 * exception. In state 7 the data is also handed to DeviceStateTracker before any write is
	 * tried.
	 */
	public static boolean sendBytes(byte[] value) {
		boolean success = true;
		if (BleConnectManager.getInstance().getBleState() == 7) {
			DeviceStateTracker.getInstance().onWrite(value);
		}
		if (BleConnectManager.getInstance().bleController.isAdapterPresent() && !PreferenceUtil.getInstance().getString
				("noble", "").equals("1")) {
			if (value == null) {
				success = false;
			} else {
				if (BleConnectManager.getInstance().writeBlocked) {
					success = false;
				} else {
					try {
						// ISO-8859-1 maps each byte value 0 to 255 to exactly one char, so the
						// payload becomes a String with one char per byte.
						success = BleConnectManager.getInstance().bleController.sendData(new String(value, StandardCharsets.ISO_8859_1), true);
						if (!success) {
							// A failed write while the state is 3 moves it to 4.
							if (BleConnectManager.getInstance().getBleState() != 4
									&& BleConnectManager.getInstance().getBleState() == 3) {
								BleConnectManager.getInstance().bleController.setServiceState(4);
							}
						}
					} catch (Exception e) {
						HostInterfaceManager.getHostApplicationItf().addlog("writeData error:" + (e == null ? "null" : e.getMessage()));
						success = false;
					}
				}
			}
		}
		return success;
	}

	public static boolean sendAskSerialCmd() {
		byte[] bin = InteractionWithFirmware.makeAskSerialCmd();
		return sendBytes(bin);
	}

	/**
	 * dx is sign-flipped once for inSNScope() and once more for TurnScreen "1": "-5" becomes "+5"
	 * with one of them and stays "-5" with both. Every '-' or '+' in the text is replaced.
	 */
	public static boolean sendAdjustAngle(String dx_param, String dy, byte cmd) {
		if (CommonUtils.inSNScope()) {
			if (dx_param.contains("-")) {
				dx_param = dx_param.replace("-", "+");
			} else {
				if (dx_param.contains("+")) {
					dx_param = dx_param.replace("+", "-");
				}
			}
		}
		if (PreferenceUtil.getInstance().getString("TurnScreen", "0").equals("1")) {
			if (dx_param.contains("-")) {
				dx_param = dx_param.replace("-", "+");
			} else {
				if (dx_param.contains("+")) {
					dx_param = dx_param.replace("+", "-");
				}
			}
		}

		byte[] dx = null;
		try {
			// If the encoding is unsupported, dx stays null and is still passed on.
			dx = dx_param.getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] dy1 = null;
		try {
			dy1 = dy.getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		str_ang_t ang = new str_ang_t();
		ang.dx = dx;
		ang.dy = dy1;
		ang.cmd = cmd;
		String sn = PreferenceUtil.getInstance().getDevSN();
		if (sn == null || sn.equals("")) {
			return false;
		} else {
			if (ang == null || ang.equals("")) {
				return false;
			} else {
				byte[] bin = InteractionWithFirmware.makeAdjAngCmd(ang, sn.getBytes());
				HostInterfaceManager.getHostApplicationItf().addlog("" + sn + ":" + dx_param + ":" + dy);
				return sendBytes(bin);
			}
		}
	}

	public static boolean sendPowerCmd(int power) {
		String sn = PreferenceUtil.getInstance().getDevSN();
		if (sn == null || sn.equals("")) {
			return false;
		} else {
			byte[] bin = InteractionWithFirmware.makePowerCmd(power, sn.getBytes());
			return sendBytes(bin);
		}
	}

	public static boolean sendYxPowerCmd(int power) {
		String sn = PreferenceUtil.getInstance().getDevSN();
		if (sn == null || sn.equals("")) {
			return false;
		} else {
			byte[] bin = InteractionWithFirmware.makeYXPowerCmd(power, sn.getBytes());
			boolean ret = sendBytes(bin);
			// YXPower is saved only when sendBytes returns true, which includes the case where
			// nothing was written.
			if (ret) {
				PreferenceUtil.getInstance().setString("YXPower", power + "");
				HostInterfaceManager.getHostApplicationItf().addlog("YXPower" + power);
			}
			return ret;
		}
	}

	public static boolean sendEmptyCmd() {
		String value = "";
		return FirmwareCommands.sendBytes(value.getBytes());
	}
}
