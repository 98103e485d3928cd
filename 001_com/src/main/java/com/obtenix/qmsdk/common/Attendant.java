package com.obtenix.qmsdk.common;

import java.io.Serializable;

/**
 * One more party of a call, carried in an offer (WebRtcIIExpNotification.attendants).
 */
public class Attendant implements Serializable {
    private long uid;
    private String topic;
    private String name;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
