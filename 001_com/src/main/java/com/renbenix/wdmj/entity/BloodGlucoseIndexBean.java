package com.renbenix.wdmj.entity;

/**
 * 血糖记录.
 */
public class BloodGlucoseIndexBean {
    private String checkTime;
    private BloodGlucoseBean bloodGlucose;

    public String getCheckTime() {
        return checkTime;
    }

    public BloodGlucoseBean getBloodGlucose() {
        return bloodGlucose;
    }

    public static class BloodGlucoseBean {
        private ValueBean glucose;

        public ValueBean getGlucose() {
            return glucose;
        }
    }

    public static class ValueBean {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
