package com.renbenix.wdmj.entity;

/**
 * 生活方式评估报告: 各项得分和建议.
 */
public class LifeWayBean {
    private String reportCode;
    private String reportDate;
    private String smzt;
    private String ysxg;
    private String shxw;
    private String xlzt;
    private String ydxg;
    private String recommend;

    public String getReportCode() {
        return reportCode;
    }

    public String getReportDate() {
        return reportDate;
    }

    public String getSmzt() {
        return smzt;
    }

    public String getYsxg() {
        return ysxg;
    }

    public String getShxw() {
        return shxw;
    }

    public String getXlzt() {
        return xlzt;
    }

    public String getYdxg() {
        return ydxg;
    }

    public String getRecommend() {
        return recommend;
    }
}
