package com.renbenix.wdmj.entity;

import java.util.List;

/**
 * 检验报告明细.
 */
public class InspectionReportDetailBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private List<ZbBean> zb;

        public List<ZbBean> getZb() {
            return zb;
        }

        /**
         * jczbmc 指标名称, jczbjg 结果, ckz 参考值.
         */
        public static class ZbBean {
            private String jczbmc;
            private String jczbjg;
            private String ckz;

            public String getJczbmc() {
                return jczbmc;
            }

            public String getJczbjg() {
                return jczbjg;
            }

            public String getCkz() {
                return ckz;
            }
        }
    }
}
