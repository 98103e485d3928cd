package com.renbenix.wdmj.entity;

/**
 * 医生.
 */
public class DoctorBean {
    private String doctorCode;
    private String doctorName;
    private String doctorTitle;
    private String servicePrice;
    private String imageUrl;

    public String getDoctorCode() {
        return doctorCode;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
