package com.obtenix.qmsdk.common;

import com.renbenix.common.IceServer;
import com.renbenix.common.Notification;

import java.util.LinkedList;
import java.util.List;

/**
 * Call signalling (notify 2001): msg is a JSON text {type offer|answer|candidate|bye|hangup, sdp,
 * id, label, candidate, orientation, groupId, ...}; an offer also carries the caller's name and
 * topic, the other attendants and the ICE servers.
 */
public class WebRtcIIExpNotification extends Notification {
    private String msg;
    private String name;
    private String topic;
    private List<Attendant> attendants;
    private LinkedList<IceServer> iceServers;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public List<Attendant> getAttendants() {
        return attendants;
    }

    public void setAttendants(List<Attendant> attendants) {
        this.attendants = attendants;
    }

    public LinkedList<IceServer> getIceServers() {
        return iceServers;
    }

    public void setIceServers(LinkedList<IceServer> iceServers) {
        this.iceServers = iceServers;
    }
}
