package com.renbenix.wdmj.entity;

import java.util.List;

/**
 * 处方记录.
 */
public class HealthDrugBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * yymc 医院, kfsj 开方时间, xmmc 药品名称.
     */
    public static class ResultBean {
        private String yymc;
        private String kfsj;
        private String xmmc;

        public String getYymc() {
            return yymc;
        }

        public String getKfsj() {
            return kfsj;
        }

        public String getXmmc() {
            return xmmc;
        }
    }
}
