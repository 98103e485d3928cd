package com.obtenix.qmsdk.notification.impl;

import static com.renbenix.plugincommon.HostInterfaceManager.getHostApplicationItf;

import com.renbenix.plugincommon.NotificationProcessItf;
import com.obtenix.qmsdk.common.util.App;

/**
 * The device accepted our bind request (1009, answer to 1007): the contact list is loaded again
 * so the new device shows.
 */
public class BindRspSeccussNotificationProc implements NotificationProcessItf {
    @Override
    public void process(String noti) {
        getHostApplicationItf().addlog("bind success from peer");
        getHostApplicationItf().toast("绑定成功");
        App.getInst().refreshMystatusforce();
    }
}
