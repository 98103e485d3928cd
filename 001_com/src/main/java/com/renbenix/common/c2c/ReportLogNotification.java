package com.renbenix.common.c2c;

import com.renbenix.common.Notification;

/**
 * 3001 日志上报.
 */
public class ReportLogNotification extends Notification {
    private String error;
    private String phone_type;
    private String sdk_ver;
    private String system_ver;
    private int version;

    public void setError(String error) {
        this.error = error;
    }

    public void setPhone_type(String phone_type) {
        this.phone_type = phone_type;
    }

    public void setSdk_ver(String sdk_ver) {
        this.sdk_ver = sdk_ver;
    }

    public void setSystem_ver(String system_ver) {
        this.system_ver = system_ver;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
