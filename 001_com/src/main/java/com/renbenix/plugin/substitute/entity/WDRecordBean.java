package com.renbenix.plugin.substitute.entity;

/**
 * 紧急工具触发记录.
 */
public class WDRecordBean {
    private String id;
    private String name;
    private String type;
    private String time;

    public WDRecordBean() {
    }

    public WDRecordBean(String id, String name, String type, String time) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.time = time;
    }
}
