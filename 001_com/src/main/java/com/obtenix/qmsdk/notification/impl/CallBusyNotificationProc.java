/*
 * Reports a busy signal from a remote user: the JSON is parsed into a Notification, onBusy gets
 * the current peer's topic_tome when the sender is that peer, and otherwise gets the topic_tome of
 * every matching entry in the multi-peer list. The raw JSON is then passed to the second callback.
 */
package com.obtenix.qmsdk.notification.impl;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.common.util.App;

public class CallBusyNotificationProc implements NotificationProcessItf {
    @Override
    public void process(String noti) {
        Notification notification = JsonUtils.jsonToBean(noti, Notification.class);
        if(CallUtils.getInst().getPeer_info() != null && CallUtils.getInst().getPeer_info().getFriend_id() == notification.getSenderUid()){
            App.getInst().getCallBack().onBusy("" + CallUtils.getInst().getPeer_info().getTopic_tome());
        }else{
            if(CallUtils.getInst().getPeer_info_list() != null) {
                for (FriendInfo fri : CallUtils.getInst().getPeer_info_list()) {
                    if (fri.getFriend_id() == notification.getSenderUid()) {
                        App.getInst().getCallBack().onBusy("" + fri.getTopic_tome());
                    }
                }
            }
        }
        // Runs whether or not a peer matched, so this callback also sees busy signals from senders
        // the call does not track.
        App.getInst().getXJBCallBack().onBusy(noti);
    }
}
