package com.renbenix.common.c2c;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import java.util.List;

/**
 * 1028 好友列表.
 */
public class GetFriendNotification extends Notification {
    private List<FriendInfo> friendInfoList;

    public List<FriendInfo> getFriendInfoList() {
        return friendInfoList;
    }

    public void setFriendInfoList(List<FriendInfo> friendInfoList) {
        this.friendInfoList = friendInfoList;
    }
}
