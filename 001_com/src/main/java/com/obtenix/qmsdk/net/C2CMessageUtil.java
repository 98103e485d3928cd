package com.obtenix.qmsdk.net;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.mqtt.MqttUtil;

/**
 * Peer messages: the notification as JSON, stamped with the sender's user id, published on the
 * receiver's topic_tome.
 */
public class C2CMessageUtil {

    /** To a friend, by user id. */
    public static void sendmsgbyid(String uid, Notification noti) {
        FriendInfo friend = HostInterfaceManager.getHostApplicationItf().get_friendById(Long.parseLong(uid));
        if (friend == null || friend.getTopic_tome() == null || friend.getTopic_tome().isEmpty()) {
            HostInterfaceManager.getHostApplicationItf().addlog("c2c: no topic for " + uid);
            return;
        }
        sendmsgbytopic(friend.getTopic_tome(), noti);
    }

    public static void sendmsgbytopic(String topic, Notification noti) {
        UserInfo me = App.getInst().getUserMe();
        if (me != null) {
            noti.setSenderUid(me.getId());
        }
        MqttUtil mqtt = MqttUtil.getInst();
        if (mqtt == null) {
            HostInterfaceManager.getHostApplicationItf().addlog("c2c: mqtt not started, dropped for " + topic);
            return;
        }
        mqtt.publish(topic, JsonUtils.objectToJson(noti));
    }
}
