/*
 * Updates a friend's online status from a server notification, but only when the friend is known
 * and the status really changes.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.s2c.UserStatusChangedNotify;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

public class UserStatusChangedHandler implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		try {
			UserStatusChangedNotify n = JsonUtils.jsonToBean(payload, UserStatusChangedNotify.class);
			FriendInfo info = HostInterfaceManager.getHostApplicationItf().get_friendById(n.getUid());
			if (info != null && info.getUser_online() != n.getNewstatus()) {
				// A clone is changed and then handed to modifyFriendInfoByid, so the cached object
				// is not edited in place.
				FriendInfo new_info = info.clone();
				new_info.setUser_online(n.getNewstatus());
				// Clearing the flag to 0 marks this as a full update, as the original comment
				// says.
				new_info.setFriend_flag(0);//完整更新，清空所有标志位
				HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(new_info);//完整更新，变更
			}
		} catch (Exception e) {
			// Any parse or lookup failure is written to the host log, together with the exception
			// message.
			HostInterfaceManager.getHostApplicationItf().addlog("userstatus error:" + e.getMessage());
		}
	}
}
