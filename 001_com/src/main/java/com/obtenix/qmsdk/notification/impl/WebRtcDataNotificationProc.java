/*
 * Delivers data-channel messages from the call peers: the notification is accepted when the sender
 * is the main peer or any entry in the multi-peer list, and its msg then goes to
 * CallUtils.onDataMes. Any other sender only causes a mismatch to be logged.
 */
package com.obtenix.qmsdk.notification.impl;

import static com.renbenix.plugincommon.HostInterfaceManager.getHostApplicationItf;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.WebRtcNotification;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.apprtc.CallUtils;

public class WebRtcDataNotificationProc implements NotificationProcessItf {
    @Override
    public void process(String noti) {
        WebRtcNotification notification = JsonUtils.jsonToBean(noti, WebRtcNotification.class);

        boolean f1 = false;
        if (CallUtils.getInst().getPeer_uid() == notification.getSenderUid()) {
            f1 = true;
        }

        // The peer list must be non-null, since its size is read without a check; a match in
        // either place is enough to accept the message.
        if(CallUtils.getInst() != null && CallUtils.getInst().getPeer_info_list().size() > 0){
            for(FriendInfo fri : CallUtils.getInst().getPeer_info_list()){
                if(fri.getFriend_id() == notification.getSenderUid()){
                    f1 = true;
                }
            }
        }

        if (f1) {
            CallUtils.getInst().onDataMes(notification.getMsg());
        } else {
            getHostApplicationItf().addlog("peer not equal!");
        }
    }
}
