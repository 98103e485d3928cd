package com.obtenix.qmsdk.notification.impl;

import static com.renbenix.plugincommon.HostInterfaceManager.getHostApplicationItf;

import com.renbenix.plugincommon.NotificationProcessItf;
import com.obtenix.qmsdk.common.util.App;

/**
 * A peer reports our friend relation done (1031): the contact list is loaded again.
 */
public class FriendGETOKNotificationProc implements NotificationProcessItf {
    @Override
    public void process(String noti) {
        getHostApplicationItf().addlog("friend ok from peer");
        App.getInst().refreshMystatusforce();
    }
}
