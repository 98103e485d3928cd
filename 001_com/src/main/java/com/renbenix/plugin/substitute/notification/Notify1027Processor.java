package com.renbenix.plugin.substitute.notification;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;

/**
 * A phone renames one of this device's friends (1027, ModifySubFriendNameFragment): the alias is
 * saved on the server as ModifyFriendNameFragment does, then in the local list.
 */
public class Notify1027Processor implements NotificationProcessItf {

	@Override
	public void process(String payload) {
		final FriendInfo friend = JsonUtils.jsonToBean(payload, MngFriendNotification.class).getFriendInfo();
		ResultCallback callback = new ResultCallback() {
			@Override
			public void processMessage(String message) {
				// only id and alias: a flag here would make the host clear the friend's topics
				FriendInfo renamed = new FriendInfo();
				renamed.setFriend_id(friend.getFriend_id());
				renamed.setFriend_alias_name(friend.getFriend_alias_name());
				HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(renamed);
				Object contactview = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
				if (contactview instanceof ContactListUIItf) {
					((ContactListUIItf) contactview).changeListOnly();
				}
			}

			@Override
			public void onError(int errCode) {
				HostInterfaceManager.getHostApplicationItf().addlog("rename friend error:" + errCode);
			}
		};
		RelationInfo relationInfo = new RelationInfo();
		relationInfo.setFriend_id(friend.getFriend_id());
		relationInfo.setFriend_alias_name(friend.getFriend_alias_name());
		relationInfo.setFlag(friend.getFriend_flag());
		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/modifyfriend", "relationinfo", relationInfo, callback);
	}
}
