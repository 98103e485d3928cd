package com.renbenix.common.c2c;

import com.renbenix.common.Notification;

/**
 * 1007 绑定请求.
 */
public class BindReqNotification extends Notification {
    private String verifycode;
    private String phoneNum;
    private String topic;

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
