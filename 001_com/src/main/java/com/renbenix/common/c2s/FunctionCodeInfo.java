package com.renbenix.common.c2s;

public class FunctionCodeInfo {
    private String functionCode;
    private int codeType;

    public String getFunctionCode() {
        return functionCode;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }
}
