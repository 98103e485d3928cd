package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

/**
 * 12 用户选项变化.
 */
public class UserOptionChangeNotification extends Notification {
    private int option;

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }
}
