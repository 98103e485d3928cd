package com.renbenix.plugin.substitute.entity;

/**
 * 未读消息提醒; 按 JSON 文本匹配, 字段不可增减.
 */
public class MsgNotify {
    private String senderUID;
    private String revUID;

    public String getSenderUID() {
        return senderUID;
    }

    public void setSenderUID(String senderUID) {
        this.senderUID = senderUID;
    }

    public String getRevUID() {
        return revUID;
    }

    public void setRevUID(String revUID) {
        this.revUID = revUID;
    }
}
