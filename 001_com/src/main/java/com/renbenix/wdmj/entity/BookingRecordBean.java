package com.renbenix.wdmj.entity;

import java.util.List;

/**
 * 预约记录.
 */
public class BookingRecordBean {
    private List<AppointRecordListBean> appointRecordList;

    public List<AppointRecordListBean> getAppointRecordList() {
        return appointRecordList;
    }

    /**
     * 一次预约; serviceDate 为 "yyyy-MM-dd".
     */
    public static class AppointRecordListBean {
        private String serviceDate;

        public String getServiceDate() {
            return serviceDate;
        }
    }
}
