package com.renbenix.common.c2s;

public class Condition {
    private String appType;
    private String keyword;

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
