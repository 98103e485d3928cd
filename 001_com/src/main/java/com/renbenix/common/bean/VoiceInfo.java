package com.renbenix.common.bean;

/**
 * 语音消息内容: 文件路径和时长 (秒).
 */
public class VoiceInfo {
    private String path;
    private int time;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
