package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.yyzzt.R;

/**
 * The device could not add the contact this phone shared (1029, the failure answer to 1025).
 */
public class Notify1029Processor implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		LoadingDialog.dismiss();
		HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.friend_invite_failed));
	}
}
