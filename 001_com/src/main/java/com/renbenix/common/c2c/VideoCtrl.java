package com.renbenix.common.c2c;

import com.renbenix.common.Notification;

/**
 * 2002 视频控制: cmd 1 切换镜头, 2 闪光灯.
 */
public class VideoCtrl extends Notification {
    private int cmd;

    public int getCmd() {
        return cmd;
    }
}
