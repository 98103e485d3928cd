package com.renbenix.common.c2s;

public class VerifyCodeResult {
    private String code;

    public String getCode() {
        return code;
    }
}
