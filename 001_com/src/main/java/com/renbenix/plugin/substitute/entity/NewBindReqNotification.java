package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

/**
 * 1007 绑定请求.
 */
public class NewBindReqNotification extends Notification {
    private String uid;
    private String phoneNum;
    private String topic;

    public String getUid() {
        return uid;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getTopic() {
        return topic;
    }
}
