package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;

/**
 * Notice 1030: nothing in the code sends it or says what it asks for, so it is only logged.
 */
public class Notify1030Processor implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		HostInterfaceManager.getHostApplicationItf().addlog("notify 1030:" + payload);
	}
}
