package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

/**
 * 4010 接听结果: 接听方 id 和通话组.
 */
public class CallResNotification extends Notification {
    private String friendId;
    private String groupId;

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
