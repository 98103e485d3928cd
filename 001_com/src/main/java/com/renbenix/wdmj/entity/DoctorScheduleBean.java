package com.renbenix.wdmj.entity;

/**
 * 医生排班: reserveDate "yyyy-MM-dd", partCode "am"/"pm".
 */
public class DoctorScheduleBean {
    private String reserveDate;
    private String partCode;
    private int remianCount;
    private int schedulId;

    public String getReserveDate() {
        return reserveDate;
    }

    public String getPartCode() {
        return partCode;
    }

    public int getRemianCount() {
        return remianCount;
    }

    public int getSchedulId() {
        return schedulId;
    }
}
