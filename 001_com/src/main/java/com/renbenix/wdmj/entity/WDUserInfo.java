package com.renbenix.wdmj.entity;

/**
 * 健康云用户.
 */
public class WDUserInfo {
    private String wduuid;
    private String customerId;

    public String getWduuid() {
        return wduuid;
    }

    public String getCustomerId() {
        return customerId;
    }
}
