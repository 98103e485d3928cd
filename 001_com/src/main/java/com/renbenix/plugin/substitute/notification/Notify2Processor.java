package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;

/**
 * Server notice 2: nothing in the code says what it asks for, so it is only logged.
 */
public class Notify2Processor implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		HostInterfaceManager.getHostApplicationItf().addlog("notify 2:" + payload);
	}
}
