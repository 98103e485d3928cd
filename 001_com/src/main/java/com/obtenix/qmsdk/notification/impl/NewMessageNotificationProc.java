/*
 * Handles a new-message notification by turning the screen on for messages from other users and
 * then pulling the pending messages from the server. The notification body only decides the
 * wake-up; the messages arrive through the callback, which forwards them to the conversation
 * listener when one is registered.
 */
package com.obtenix.qmsdk.notification.impl;

import static com.renbenix.plugincommon.HostInterfaceManager.getHostApplicationItf;
import static com.renbenix.plugincommon.HostInterfaceManager.getHostNetItf;

import com.renbenix.common.Notification;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.WakeLockMgr;
import com.obtenix.qmsdk.QMCoreApi;

public class NewMessageNotificationProc implements NotificationProcessItf {
    @Override
    public void process(String noti) {
        Notification notification = JsonUtils.jsonToBean(noti, Notification.class);
        // If the message is from another user, wake the screen.
        if (notification != null && notification.getSenderUid() != getHostApplicationItf().get_me().getId()) {
            WakeLockMgr.getInst(getHostApplicationItf().getApplication()).showScreen(0);
        }
        // Both paths check the listener for null because none may be registered, and errors are
        // also logged so a failed pull stays visible without a listener.
        ResultCallback callback = new ResultCallback() {

            @Override
            public void processMessage(String pMsg) {
                if (QMCoreApi.getConversationListener() != null) {
                    QMCoreApi.getConversationListener().getMessage(pMsg);
                }
            }

            @Override
            public void onError(int pErrID) {
                if (QMCoreApi.getConversationListener() != null) {
                    QMCoreApi.getConversationListener().getMessageError(pErrID);
                }
                getHostApplicationItf().addlog("pull msg error:" + pErrID);
            }
        };
        // Sent with no body; a notification that fails to parse skips the wake-up but still
        // triggers this pull.
        getHostNetItf().c2s_cmd("/app/user/pullmsg", null, null, callback);
    }
}
