package com.renbenix.plugin.substitute.notification;

import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

/**
 * A phone shares a contact with this device (1025, ShareFragment/FriendInviteFragment): the
 * device adds the friend on the server and answers with its friend list (1028) or a refusal
 * (1029).
 */
public class Notify1025Processor implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		C2SMethod.requestAddFriend(JsonUtils.jsonToBean(payload, MngFriendNotification.class));
	}
}
