package com.renbenix.plugin.substitute.entity;

public class NBFunctionCodeInfo {
    private String functionCode;
    private int codeType;
    private String option;

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
