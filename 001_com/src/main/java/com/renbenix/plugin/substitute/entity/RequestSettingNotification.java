package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

/**
 * 1019 请求远程设置.
 */
public class RequestSettingNotification extends Notification {
    private String topic;

    public String getTopic() {
        return topic;
    }
}
