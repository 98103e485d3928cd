package com.renbenix.plugin.substitute.entity;

/**
 * 长护计划: 周一至周日的服务时段 "开始-结束".
 */
public class LongCarePlan {
    private String lcp_time_1;
    private String lcp_time_2;
    private String lcp_time_3;
    private String lcp_time_4;
    private String lcp_time_5;
    private String lcp_time_6;
    private String lcp_time_7;

    public void setLcp_time_1(String lcp_time_1) {
        this.lcp_time_1 = lcp_time_1;
    }

    public void setLcp_time_2(String lcp_time_2) {
        this.lcp_time_2 = lcp_time_2;
    }

    public void setLcp_time_3(String lcp_time_3) {
        this.lcp_time_3 = lcp_time_3;
    }

    public void setLcp_time_4(String lcp_time_4) {
        this.lcp_time_4 = lcp_time_4;
    }

    public void setLcp_time_5(String lcp_time_5) {
        this.lcp_time_5 = lcp_time_5;
    }

    public void setLcp_time_6(String lcp_time_6) {
        this.lcp_time_6 = lcp_time_6;
    }

    public void setLcp_time_7(String lcp_time_7) {
        this.lcp_time_7 = lcp_time_7;
    }
}
