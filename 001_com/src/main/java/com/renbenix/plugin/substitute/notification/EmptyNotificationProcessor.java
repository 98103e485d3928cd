/*
 * Accepts any notification and discards its content, doing nothing whatever input arrives.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugincommon.NotificationProcessItf;

public class EmptyNotificationProcessor implements NotificationProcessItf {

	@Override
	public void process(String content) {
		// ignore
	}

}
