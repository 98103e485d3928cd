/*
 * Parses the payload and copies its option value onto the current user object held by the host.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugin.substitute.entity.UserOptionChangeNotification;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

public class UserOptionChangeHandler implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		UserOptionChangeNotification n = JsonUtils.jsonToBean(payload, UserOptionChangeNotification.class);
		// Requires get_me() to be non-null; there is no guard here.
		HostInterfaceManager.getHostApplicationItf().get_me().setOption(n.getOption());
	}
}
