package com.obtenix.qmsdk.entity;

import java.io.File;

/**
 * 待发送的消息 (QMCoreApi.sendMessage): msg_type 1 文字 (msg_content), 2 语音 (voice_file, voice_time 秒);
 * token 为对方 topic_tome.
 */
public class MessageBean {
    private long uid;
    private int msg_type;
    private String token;
    private String msg_content;
    private File voice_file;
    private int voice_time;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public File getVoice_file() {
        return voice_file;
    }

    public void setVoice_file(File voice_file) {
        this.voice_file = voice_file;
    }

    public int getVoice_time() {
        return voice_time;
    }

    public void setVoice_time(int voice_time) {
        this.voice_time = voice_time;
    }
}
