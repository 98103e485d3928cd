/*
 * Sends a peer-to-peer notification to a friend, using the friend's stored topic when one is
 * known. Both overloads look up the sender id in the friend list that the host's global map holds
 * under "agencyService". If a friend matches and has a non-empty topic, they call c2c_cmd_bytopic
 * with that topic. Otherwise, including when no friend matches or the topic is null, they call
 * c2c_cmd with the raw id. The three-argument overload can first write a changed topic back into
 * that shared list.
 */
package com.renbenix.plugin.substitute.common;

import android.util.Log;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.util.List;

public class C2CMethod {
    public static void send(String sendId, Notification notification) {
        String tome = "";
        List<FriendInfo> friendInfoList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
        if (friendInfoList != null && friendInfoList.size() > 0) {
            for (FriendInfo friendInfo : friendInfoList) {
                // Once the list is non-empty, sendId must parse as a long, or Long.valueOf throws
                // NumberFormatException; the first matching friend ends the search.
                if (friendInfo.getFriend_id() == Long.valueOf(sendId)) {
                    tome = friendInfo.getTopic_tome();
                    break;
                }
            }
        }
        if (tome != null && !tome.equals("")) {
            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(tome, notification);
        } else {
            HostInterfaceManager.getHostNetItf().c2c_cmd(sendId, notification);
        }
    }

    /**
     * @param Topic  需要存储的topic
     */
    public static void send(String sendId, String Topic, Notification notification) {
        String tome = "";
        List<FriendInfo> friendInfoList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
        if (friendInfoList != null && friendInfoList.size() > 0) {
            for (FriendInfo friendInfo : friendInfoList) {
                if (friendInfo.getFriend_id() == Long.valueOf(sendId)) {
                    tome = friendInfo.getTopic_tome();
                    // The stored topic is replaced only when the stored and the given topic are
                    // both non-null and differ, so a friend with no topic yet keeps none and the
                    // message goes by id.
                    if (tome != null && Topic != null && !tome.equals(Topic)) {
                        Log.e("sub", tome + ",,,,,," + Topic);
                        friendInfo.setTopic_tome(Topic);
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyService", friendInfoList);
                        tome = Topic;
                    }
                    break;
                }
            }
        }
        if (tome != null && !tome.equals("")) {
            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(tome, notification);
        } else {
            HostInterfaceManager.getHostNetItf().c2c_cmd(sendId, notification);
        }
    }
}
