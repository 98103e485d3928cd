package com.renbenix.common.c2c;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;

/**
 * 1025/1027 好友管理.
 */
public class MngFriendNotification extends Notification {
    private FriendInfo friendInfo;

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public void setFriendInfo(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }
}
