package com.renbenix.plugin.substitute.entity;

public class StaffUpdateOrderResult {
    private String service_start_time; // yyyy-MM-dd HH:mm

    public String getService_start_time() {
        return service_start_time;
    }
}
