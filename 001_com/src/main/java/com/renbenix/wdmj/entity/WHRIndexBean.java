package com.renbenix.wdmj.entity;

/**
 * 腰臀比记录.
 */
public class WHRIndexBean {
    private WaistHipRatioBean waistHipRatio;

    public WaistHipRatioBean getWaistHipRatio() {
        return waistHipRatio;
    }

    public static class WaistHipRatioBean {
        private ValueBean whr;

        public ValueBean getWhr() {
            return whr;
        }
    }

    public static class ValueBean {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
