package com.renbenix.common.c2c;

import java.io.Serializable;

/**
 * 异常提醒: 开关和时段.
 */
public class ExceptionRemind implements Serializable {
    private int isOpen;
    private long startTime;
    private long endTime;

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
