/*
 * Answers a settings request by building a `RemoteEcpNotification` from several local sources and
 * sending it back to the requester. The sources are the host's remote setting object, the host
 * global map, the logged-in user and stored preferences. The request supplies only the reply
 * address: its sender uid and its topic. The settings carried in the reply all come from local
 * state.
 */
package com.renbenix.plugin.substitute.notification;

import com.google.gson.reflect.TypeToken;
import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.entity.EmergencyContactsInfo;
import com.renbenix.plugin.substitute.entity.NoDisturbModeInfo;
import com.renbenix.plugin.substitute.entity.RequestSettingNotification;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.util.List;

public class SettingRequestProcessor implements NotificationProcessItf {

	@Override
	public void process(String content) {
		RequestSettingNotification notification = JsonUtils.jsonToBean(content,
				RequestSettingNotification.class);
		// The host's remote setting supplies the call, timer, exception and serial fields copied
		// below. It is read without a null check, so it must already exist when a request arrives.
		RemoteSettingNotification setting = HostInterfaceManager.getHostApplicationItf().getRemoteSetting();

		RemoteEcpNotification ecpNotification = new RemoteEcpNotification();

		// The infrared flag is copied only when the global map holds it. Otherwise the reply keeps
		// the notification's default value.
		Object aObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("hasInfrared");
		if (aObj != null) {
			ecpNotification.setHasInfrared((Boolean) aObj);
		}

		// "-1" serves as the "never stored" marker for the emergency contact list. In that case
		// the list is left unset instead of being parsed.
		String memberStr = PreferenceUtil.getInstance().getString("ListEcp", "-1");
		if (!memberStr.equals("-1")) {
			List<EmergencyContactsInfo> list = JsonUtils.jsonToList(memberStr, new TypeToken<List<EmergencyContactsInfo>>() {
			}.getType());
			ecpNotification.setListEcp(list);
		}

		ecpNotification.setiAutoAnswerNum(setting.getiAutoAnswerNum());
		ecpNotification.setbCallringring(setting.isbCallringring());

		ecpNotification.setExceptionObj(setting.getExceptionObj());
		ecpNotification.setTimerlst(setting.getTimerlst());
		ecpNotification.setbAutoAnswer(setting.isbAutoAnswer());
		ecpNotification.setSenderUid(setting.getSenderUid());
		ecpNotification.setSerialno(setting.getSerialno());
		ecpNotification.setUsername(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
		ecpNotification.setOption(HostInterfaceManager.getHostApplicationItf().get_me().getOption());
		ecpNotification.setNotify_type(1020);

		// Do-not-disturb values come from preferences. If nothing was saved, the reply carries "0"
		// for the open flag and empty start and end times.
		NoDisturbModeInfo infoND = new NoDisturbModeInfo();
		infoND.setIsopen(PreferenceUtil.getInstance().getString("NoDisturbMode", "0"));
		infoND.setStartTime(PreferenceUtil.getInstance().getString("NDTimeStart", ""));
		infoND.setEndTime(PreferenceUtil.getInstance().getString("NDTimeEnd", ""));
		ecpNotification.setNoDisturbModeInfo(infoND);

		C2CMethod.send(String.valueOf(notification.getSenderUid()), notification.getTopic(),
				ecpNotification);

	}

}
