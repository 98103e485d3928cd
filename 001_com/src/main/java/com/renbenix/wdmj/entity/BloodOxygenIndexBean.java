package com.renbenix.wdmj.entity;

/**
 * 血氧记录.
 */
public class BloodOxygenIndexBean {
    private String checkTime;
    private BloodOxygenBean bloodOxygen;

    public String getCheckTime() {
        return checkTime;
    }

    public BloodOxygenBean getBloodOxygen() {
        return bloodOxygen;
    }

    public static class BloodOxygenBean {
        private ValueBean oxygenSaturation;

        public ValueBean getOxygenSaturation() {
            return oxygenSaturation;
        }
    }

    public static class ValueBean {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
