package com.renbenix.plugin.substitute.entity;

/**
 * 用药提醒.
 */
public class MedicationBean {
    private String name;
    private String dose;
    private String[] medicationTimes;
    private String note;

    public String getName() {
        return name;
    }

    public String getDose() {
        return dose;
    }

    public String[] getMedicationTimes() {
        return medicationTimes;
    }

    public String getNote() {
        return note;
    }
}
