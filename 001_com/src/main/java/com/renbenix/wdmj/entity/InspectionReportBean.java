package com.renbenix.wdmj.entity;

import java.util.List;

/**
 * 检验报告列表.
 */
public class InspectionReportBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * yymc 医院, bgdlb 报告类别, jyrq 检验日期, wdid 报告 id.
     */
    public static class ResultBean {
        private String yymc;
        private String bgdlb;
        private String jyrq;
        private String wdid;

        public String getYymc() {
            return yymc;
        }

        public String getBgdlb() {
            return bgdlb;
        }

        public String getJyrq() {
            return jyrq;
        }

        public String getWdid() {
            return wdid;
        }
    }
}
