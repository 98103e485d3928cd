package com.obtenix.qmsdk.common;

import com.renbenix.common.Notification;

/**
 * Call heartbeat (notify 1015), sent every 5 s to each peer of a call.
 */
public class CallHeartNotification extends Notification {
    private String dev_status;
    private String dev_rotation;

    public String getDev_status() {
        return dev_status;
    }

    public void setDev_status(String dev_status) {
        this.dev_status = dev_status;
    }

    public String getDev_rotation() {
        return dev_rotation;
    }

    public void setDev_rotation(String dev_rotation) {
        this.dev_rotation = dev_rotation;
    }
}
