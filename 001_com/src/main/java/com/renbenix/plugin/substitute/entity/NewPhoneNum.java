package com.renbenix.plugin.substitute.entity;

public class NewPhoneNum {
    private String uid;
    private String phonenum;
    private String type;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setType(String type) {
        this.type = type;
    }
}
