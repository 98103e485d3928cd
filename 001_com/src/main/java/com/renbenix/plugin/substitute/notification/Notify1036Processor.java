package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.PreferenceUtil;

/**
 * Turns the screen (1036, ConstantsCommon.C2C_NOTIFY_TYPE_CHANGE_SCREEN_TURN): the notice carries
 * no value, so it flips the setting TurnScreenFragment keeps ("TurnScreen": "0" upright, "1"
 * turned).
 */
public class Notify1036Processor implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		String turned = PreferenceUtil.getInstance().getString("TurnScreen", "0");
		PreferenceUtil.getInstance().setString("TurnScreen", turned.equals("0") ? "1" : "0");
	}
}
