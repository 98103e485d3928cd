package com.renbenix.common;

import java.io.Serializable;

/**
 * 推送消息基类: notify_type 区分消息, senderUid 为发送者 id.
 */
public class Notification implements Serializable {
    private int notify_type;
    private long senderUid;

    public void setNotify_type(int notify_type) {
        this.notify_type = notify_type;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(long senderUid) {
        this.senderUid = senderUid;
    }
}
