package com.renbenix.wdmj.entity;

/**
 * 血压记录.
 */
public class BloodPressureIndexBean {
    private String checkTime;
    private BloodPressureBean bloodPressure;

    public String getCheckTime() {
        return checkTime;
    }

    public BloodPressureBean getBloodPressure() {
        return bloodPressure;
    }

    public static class BloodPressureBean {
        private ValueBean systolic;
        private ValueBean diastolic;

        public ValueBean getSystolic() {
            return systolic;
        }

        public ValueBean getDiastolic() {
            return diastolic;
        }
    }

    public static class ValueBean {
        private float value;

        public float getValue() {
            return value;
        }
    }
}
