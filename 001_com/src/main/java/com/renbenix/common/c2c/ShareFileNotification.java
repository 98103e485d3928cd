package com.renbenix.common.c2c;

import com.renbenix.common.Notification;

/**
 * 1008 分享文件.
 */
public class ShareFileNotification extends Notification {
    private long uid;
    private int user_type;
    private String file_url;

    public long getUid() {
        return uid;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getFile_url() {
        return file_url;
    }
}
