package com.renbenix.plugin.substitute.entity;

/**
 * 无线设备类型及已登记数量.
 */
public class WirelessDeviceTypeBean {
    private String type;
    private String name;
    private int num;

    public WirelessDeviceTypeBean() {
    }

    public WirelessDeviceTypeBean(String type, String name, int num) {
        this.type = type;
        this.name = name;
        this.num = num;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }
}
