package com.renbenix.wdmj.entity;

/**
 * 体温记录.
 */
public class TemperatureIndexBean {
    private CheckDataBean checkData;

    public CheckDataBean getCheckData() {
        return checkData;
    }

    public static class CheckDataBean {
        private ValueBean temperature;

        public ValueBean getTemperature() {
            return temperature;
        }
    }

    public static class ValueBean {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
