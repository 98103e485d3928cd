package com.renbenix.wdmj.entity;

/**
 * 医生干预: messureType "1".."11" 为测量项.
 */
public class DoctorSugestBean {
    private String interventionDoctor;
    private String messureType;
    private String interventionTime;
    private String interventionDetail;

    public String getInterventionDoctor() {
        return interventionDoctor;
    }

    public String getMessureType() {
        return messureType;
    }

    public String getInterventionTime() {
        return interventionTime;
    }

    public String getInterventionDetail() {
        return interventionDetail;
    }
}
