package com.renbenix.wdmj.entity;

/**
 * 尿酸记录.
 */
public class UricAcidBean {
    private CheckDataBean checkData;

    public CheckDataBean getCheckData() {
        return checkData;
    }

    public static class CheckDataBean {
        private ValueBean us;

        public ValueBean getUs() {
            return us;
        }
    }

    public static class ValueBean {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
