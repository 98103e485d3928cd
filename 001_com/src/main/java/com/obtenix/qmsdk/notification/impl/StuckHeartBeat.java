package com.obtenix.qmsdk.notification.impl;

import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.common.CallHeartNotification;

/**
 * Call heartbeat from a peer (1015): the peer is alive, so its missed-beat count starts again, and
 * its device status is kept. Beats from users not in the call are ignored.
 */
public class StuckHeartBeat implements NotificationProcessItf {
    @Override
    public void process(String noti) {
        CallHeartNotification notification = JsonUtils.jsonToBean(noti, CallHeartNotification.class);
        long uid = notification.getSenderUid();
        if (!CallUtils.getHeartNumMap().containsKey(uid)) {
            return;
        }
        CallUtils.setiHeartNum(uid, 0);
        if (notification.getDev_status() != null) {
            CallUtils.getInst().setDev_state(uid, notification.getDev_status());
        }
    }
}
