package com.renbenix.wdmj.entity;

/**
 * 体脂记录.
 */
public class BodyFatBean {
    private CheckDataBean checkData;

    public CheckDataBean getCheckData() {
        return checkData;
    }

    public static class CheckDataBean {
        private ValueBean fatRate;

        public ValueBean getFatRate() {
            return fatRate;
        }
    }

    public static class ValueBean {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
