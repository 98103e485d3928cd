package com.renbenix.wdmj.entity;

import java.util.List;

/**
 * 就诊记录.
 */
public class MedicalRecordBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * jzrq 就诊日期, yymc 医院, jzksmc 科室, wdid 记录 id.
     */
    public static class ResultBean {
        private String jzrq;
        private String yymc;
        private String jzksmc;
        private String wdid;

        public String getJzrq() {
            return jzrq;
        }

        public String getYymc() {
            return yymc;
        }

        public String getJzksmc() {
            return jzksmc;
        }

        public String getWdid() {
            return wdid;
        }
    }
}
