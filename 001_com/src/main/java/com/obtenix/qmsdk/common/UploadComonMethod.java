package com.obtenix.qmsdk.common;

import com.renbenix.plugincommon.HostInterfaceManager;

/**
 * Call diagnostics: signalling events and performance samples go to the host log.
 */
public class UploadComonMethod {

    public static void reportSignalling(String groupId, String uid, String peerUid, String event) {
        HostInterfaceManager.getHostApplicationItf().addlog("signalling:" + groupId + ":" + uid + "->" + peerUid + ":" + event);
    }

    public static void reportPerformance(String groupId, String uid, String peerUid, String lostRate,
                                         String fps, String cpu, String speed) {
        HostInterfaceManager.getHostApplicationItf().addlog("performance:" + groupId + ":" + uid + "->" + peerUid
                + ":lost=" + lostRate + ",fps=" + fps + "," + cpu + ",speed=" + speed);
    }
}
