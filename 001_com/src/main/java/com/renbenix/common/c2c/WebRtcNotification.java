package com.renbenix.common.c2c;

import com.renbenix.common.Notification;

/**
 * 1011 通话数据.
 */
public class WebRtcNotification extends Notification {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
