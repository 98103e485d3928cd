/*
 * Handles USB device attach and detach broadcasts. On each event it updates stored preference
 * flags, moves the BLE connection manager into or out of a USB state, and logs to the host. On
 * detach it also clears the host's usbDeviceTypeFlag entry and hides the USB icon on the contact
 * screen when that screen is showing. When CommonUtils.judgeFunction("amhg") is true, both
 * broadcasts are ignored.
 */
package com.renbenix.plugin.substitute.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.device.DeviceStateTracker;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

public class UsbReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(CommonUtils.judgeFunction("amhg")){
			
		}else {
			// Attach writes "1" to the noble, usbconneted and BrightscreenWay keys and puts the
			// BLE manager in state 6. Detach below writes "0" only to noble and BrightscreenWay
			// and ends in state 0.
			if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
				PreferenceUtil.getInstance().setString("noble", "1");
				PreferenceUtil.getInstance().setString("usbconneted", "1");
				PreferenceUtil.getInstance().setString("BrightscreenWay", "1");
				Log.e("debug", "ACTION_USB_DEVICE_ATTACHED--");
				BleConnectManager.getInstance().setBleState(6);
				BleConnectManager.getInstance().bleController.onUsbAttached();
				HostInterfaceManager.getHostApplicationItf().addlog(
						"USB inserted!");
				DeviceStateTracker.getInstance().handleAttached();
			} else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
				PreferenceUtil.getInstance().setString("noble", "0");
				PreferenceUtil.getInstance().setString("BrightscreenWay", "0");
				BleConnectManager.getInstance().autoReconnect();
				Log.e("debug", "ACTION_USB_DEVICE_DETACHED--");
				BleConnectManager.getInstance().bleController.onUsbDetached();
				BleConnectManager.getInstance().setBleState(0);
				
				HostInterfaceManager.getHostApplicationItf().addlog(
						"USB DisConnected!");
				// The entry is removed only when present, so a detach with no recorded device type
				// leaves the global map unchanged.
				if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("usbDeviceTypeFlag")!=null){
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("usbDeviceTypeFlag");
				}
				// The cast below runs only when the switcher's current tag equals
				// SubContactFragment's class name, so the fragment stored under that tag is
				// expected to be of that type.
				if(FragmentSwitcher.getInstance()!=null){
					if(SubContactFragment.class.getName().equals(FragmentSwitcher.getInstance().currentTag)){
						((SubContactFragment)FragmentSwitcher.getInstance().getFragmentByTag(SubContactFragment.class.getName())).hideUsbIcon();
					}
				}
			}
		}
	}
}
