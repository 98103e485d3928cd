package com.renbenix.plugin.substitute.entity;

/**
 * 服务时段: weeks 1-7 为周几.
 */
public class SelTimeBean {
    private int weeks;
    private String startTime;
    private String endTime;

    public int getWeeks() {
        return weeks;
    }

    public void setWeeks(int weeks) {
        this.weeks = weeks;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
