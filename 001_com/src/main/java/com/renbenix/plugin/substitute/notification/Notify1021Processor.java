package com.renbenix.plugin.substitute.notification;

import com.renbenix.common.Notification;
import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.remote.RemoteSettingManager;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

/**
 * A phone changed this device's remote settings (1021: timers from RemoteTimer/NewTimer/
 * RemoteTimerEdit, switches and emergency contacts from EcpStatus). The setting is stored,
 * applied (voice files, exception reminder, name and ring) and acknowledged to the sender with
 * 1022.
 */
public class Notify1021Processor implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		RemoteEcpNotification setting = JsonUtils.jsonToBean(payload, RemoteEcpNotification.class);
		HostInterfaceManager.getHostApplicationItf().setRemoteSetting(setting);
		// the emergency contacts live where EmergencyContactsFragment keeps them
		if (setting.getListEcp() != null) {
			PreferenceUtil.getInstance().setString("ListEcp", JsonUtils.objectToJson(setting.getListEcp()));
		}
		RemoteSettingManager.initRemoteSetting(setting);

		Notification ack = new Notification();
		ack.setNotify_type(1022);
		C2CMethod.send(String.valueOf(setting.getSenderUid()), ack);
	}
}
