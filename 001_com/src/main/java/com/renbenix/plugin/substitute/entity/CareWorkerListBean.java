package com.renbenix.plugin.substitute.entity;

import java.util.List;

public class CareWorkerListBean {
    private List<CareWorkerInfo> staffList;

    public List<CareWorkerInfo> getStaffList() {
        return staffList;
    }
}
