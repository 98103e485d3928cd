package com.renbenix.wdmj.entity;

/**
 * 心电记录.
 */
public class ECGIndexBean {
    private CheckDataBean checkData;

    public CheckDataBean getCheckData() {
        return checkData;
    }

    public static class CheckDataBean {
        private ValueBean ecg;

        public ValueBean getEcg() {
            return ecg;
        }
    }

    public static class ValueBean {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
