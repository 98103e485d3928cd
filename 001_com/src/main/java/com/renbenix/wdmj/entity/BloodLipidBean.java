package com.renbenix.wdmj.entity;

/**
 * 血脂记录.
 */
public class BloodLipidBean {
    private CheckDataBean checkData;

    public CheckDataBean getCheckData() {
        return checkData;
    }

    public static class CheckDataBean {
        private ValueBean chol;

        public ValueBean getChol() {
            return chol;
        }
    }

    public static class ValueBean {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
