package com.renbenix.common.c2c;

import com.renbenix.common.Notification;

/**
 * 1012 在线探测 / 1013 应答.
 */
public class CheckNotification extends Notification {
    private long uid;
    private String topic_tome;
    private String topic_aboutme;
    private String dev_status;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTopic_tome() {
        return topic_tome;
    }

    public void setTopic_tome(String topic_tome) {
        this.topic_tome = topic_tome;
    }

    public String getTopic_aboutme() {
        return topic_aboutme;
    }

    public void setTopic_aboutme(String topic_aboutme) {
        this.topic_aboutme = topic_aboutme;
    }

    public String getDev_status() {
        return dev_status;
    }

    public void setDev_status(String dev_status) {
        this.dev_status = dev_status;
    }
}
