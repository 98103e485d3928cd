package com.renbenix.common.s2c;

/**
 * 3: 好友在线状态变化.
 */
public class UserStatusChangedNotify {
    private long uid;
    private int newstatus;

    public long getUid() {
        return uid;
    }

    public int getNewstatus() {
        return newstatus;
    }
}
