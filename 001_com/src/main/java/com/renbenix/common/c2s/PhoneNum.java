package com.renbenix.common.c2s;

public class PhoneNum {
    private String phonenum;
    private String type;

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setType(String type) {
        this.type = type;
    }
}
