package com.renbenix.plugin.substitute.entity;

/**
 * 免打扰设置.
 */
public class NoDisturbModeInfo {
    private String isopen;
    private String startTime;
    private String endTime;

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getIsopen() {
        return isopen;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
