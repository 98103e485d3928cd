package com.renbenix.common.c2c;

import java.io.Serializable;

/**
 * 定时提醒. type: 1 文字单次, 2 语音单次, 3 文字重复, 4 语音重复; weeks 如 "1,3,"; enable "enable"/"disable".
 */
public class RemoteTimer implements Serializable {
    private int type;
    private long delay;
    private long period;
    private String mms;
    private String weeks;
    private String enable;
    private String name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public String getMms() {
        return mms;
    }

    public void setMms(String mms) {
        this.mms = mms;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
