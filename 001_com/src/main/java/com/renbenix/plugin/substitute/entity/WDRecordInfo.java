package com.renbenix.plugin.substitute.entity;

import java.util.List;

public class WDRecordInfo {
    private List<WDRecordBean> wdRecordList;

    public void setWdRecordList(List<WDRecordBean> wdRecordList) {
        this.wdRecordList = wdRecordList;
    }
}
