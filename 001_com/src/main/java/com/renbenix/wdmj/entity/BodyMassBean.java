package com.renbenix.wdmj.entity;

/**
 * 体重/BMI 记录.
 */
public class BodyMassBean {
    private String checkTime;
    private BodyMassIndexBean bodyMassIndex;

    public String getCheckTime() {
        return checkTime;
    }

    public BodyMassIndexBean getBodyMassIndex() {
        return bodyMassIndex;
    }

    public static class BodyMassIndexBean {
        private ValueBean weight;
        private ValueBean bmi;

        public ValueBean getWeight() {
            return weight;
        }

        public ValueBean getBmi() {
            return bmi;
        }
    }

    public static class ValueBean {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
