package com.renbenix.wdmj.entity;

import java.util.List;

/**
 * 中医体质评估报告.
 */
public class TCMResultBean {
    private String reportCode;
    private String reportDate;
    private List<ResultListBean> resultList;

    public String getReportCode() {
        return reportCode;
    }

    public String getReportDate() {
        return reportDate;
    }

    public List<ResultListBean> getResultList() {
        return resultList;
    }

    /**
     * 体质名称和结果.
     */
    public static class ResultListBean {
        private String constitutionName;
        private String result;

        public String getConstitutionName() {
            return constitutionName;
        }

        public String getResult() {
            return result;
        }
    }
}
