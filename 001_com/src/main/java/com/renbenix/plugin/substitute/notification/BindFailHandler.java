/*
 * Shows a toast saying that binding failed for this app, built from two string resources with the
 * host app name between them; the payload is ignored.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.yyzzt.R;

public class BindFailHandler implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.bind_for)  + HostMethodUtils.get_app_name() + StringResolver.getString(R.string.fail_));
	}
}
