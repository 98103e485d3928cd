package com.renbenix.plugin.substitute.entity;

/**
 * 已登记的紧急工具: id 为遥控码, type 为工具类型.
 */
public class EmergencyToolBean {
    private String id;
    private String type;
    private String name;
    private String time;

    public EmergencyToolBean() {
    }

    public EmergencyToolBean(String id, String type, String name, String time) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
