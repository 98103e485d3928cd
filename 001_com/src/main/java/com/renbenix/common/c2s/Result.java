package com.renbenix.common.c2s;

/**
 * 服务器应答: retCode 1 成功, data 为 (加密) 内容.
 */
public class Result {
    private int retCode;
    private String data;

    public int getRetCode() {
        return retCode;
    }

    public String getData() {
        return data;
    }
}
