package com.renbenix.common.c2c;

public class BindQRInfo {
    private String topic;
    private String verifycode;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getVerifycode() {
        return verifycode;
    }
}
