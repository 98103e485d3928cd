package com.renbenix.common.bean;

import java.io.Serializable;

/**
 * 聊天消息 (msg_type 1 文字, 2 语音, 3 图片 ...).
 */
public class MsgInfo implements Serializable {
    private long sender_uid;
    private long receiver_uid;
    private int msg_type;
    private String msg_content;
    private String msg_title;
    private String msg_tag;
    private String time;

    public long getSender_uid() {
        return sender_uid;
    }

    public void setSender_uid(long sender_uid) {
        this.sender_uid = sender_uid;
    }

    public long getReceiver_uid() {
        return receiver_uid;
    }

    public void setReceiver_uid(long receiver_uid) {
        this.receiver_uid = receiver_uid;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getMsg_title() {
        return msg_title;
    }

    public String getMsg_tag() {
        return msg_tag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
