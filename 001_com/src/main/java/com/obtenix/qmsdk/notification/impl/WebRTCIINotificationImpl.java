/*
 * Processes incoming call-signalling messages: the outer JSON carries an inner JSON string whose
 * type field selects offer, answer, candidate, bye or hangup handling against the CallUtils
 * singleton. The sender is resolved to a FriendInfo from the friend list, from the notification's
 * own topic and attendants, or from the peers CallUtils already tracks, and unresolved senders are
 * logged and dropped. Candidates, answers, byes and hangups act at once, while an offer first
 * gathers ICE servers, pings them through PingUtil and applies the remote description only in
 * pingHandler, which PingUtil.ping is given. The info field carries the chosen servers from the
 * ICE lookup to that handler, and a groupId guard repeated in each branch drops messages for a
 * different group while a call is live.
 */
package com.obtenix.qmsdk.notification.impl;

import static com.renbenix.plugincommon.HostInterfaceManager.getHostApplicationItf;
import static com.renbenix.plugincommon.HostInterfaceManager.getHostNetItf;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.common.IceServer;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2s.IceServerInfo;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.common.UploadComonMethod;
import com.obtenix.qmsdk.common.WebRtcIIExpNotification;
import com.obtenix.qmsdk.common.util.PingUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class WebRTCIINotificationImpl implements NotificationProcessItf {
    /**
     * Shared by the ICE lookup callbacks, the offer branch and pingHandler; each path assigns it
     * before calling PingUtil.ping, and pingHandler reads its server list when it runs. As an
     * instance field, it is overwritten by any later offer handled by the same instance.
     */
    IceServerInfo info = null;

    /**
     * Builds a log string of the server URIs; for example, servers with URIs a and b give
     * "[a;b;]". Any exception, such as a null list, yields an empty string instead.
     */
    public String toprint(LinkedList<IceServer> serverlist) {
        Log.e("sub", "toprint");
        try {
            StringBuffer log = new StringBuffer();
            log.append("[");
            Log.e("sub", "iceservice=" + serverlist.size());
            for (IceServer serv : serverlist) {
                log.append(serv.getUri() + ";");
            }
            log.append("]");
            return log.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void process(String noti) {
        try {
            Log.e("sub", "call msg=" + noti);
            WebRtcIIExpNotification notification = JsonUtils.jsonToBean(noti, WebRtcIIExpNotification.class);
            // The notification's msg is itself a JSON string; optString returns an empty string
            // for missing keys, so a message without a type reaches the final "no type error"
            // branch.
            final JSONObject json = new JSONObject(notification.getMsg());
            final String type = json.optString("type");
            final String orientation = json.optString("orientation");
            FriendInfo user_sender = getHostApplicationItf().get_friendById(notification.getSenderUid());
            // Only the low six bits of the flag are compared: a flag of 114 (64 + 50) masks to 50
            // and is dropped like 50 itself, while senders missing from the friend list pass.
            if (user_sender != null && (user_sender.getFriend_flag() & 0x3F) == 50) {
                // signalling from friends with flag 50 is ignored
            } else {
                getHostApplicationItf().addlog("rev:" + type);
                // The message's groupId is adopted only by an offer that arrives while no group is
                // set, so later messages from another group fail the guards below.
                if (!json.optString("groupId").equals("")) {
                    if (type.equals("offer") && CallUtils.getInst().getGroupId().equals("")) {
                        CallUtils.getInst().setGroupId(json.optString("groupId"));
                    }
                }

                // Attendants are stored only when present, so an empty or missing list leaves an
                // earlier value in place.
                if (notification.getAttendants() != null && notification.getAttendants().size() > 0) {
                    CallUtils.getInst().setRev_attent(notification.getAttendants());
                }


                // Finishes offer handling after pinging; it is created with no Looper, so it binds
                // to the Looper of the thread running process and throws if that thread has none.
                final Handler pingHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // When ping results exist, the ICE servers are replaced by PingUtil's
                        // sorted list; otherwise info keeps the list it was given.
                        if (PingUtil.pingIceServer != null && !PingUtil.pingIceServer.isEmpty()) {
                            info.setIceServers(PingUtil.sortPingIceServer());
                            getHostApplicationItf().addlog("callin pingtime : " + PingUtil.pingIceServer);
                            getHostApplicationItf().addlog("ice service:" + toprint(info.getIceServers()));
                        }
                        try {
                            String sdpDescription = json.getString("sdp");
                            // Group guard, shared with the branches below: a message is dropped
                            // only when a call is live, both group ids are non-empty and they
                            // differ. Example: local "g1" with message "g2" is dropped, while a
                            // message without groupId passes.
                            if (!CallUtils.getInst().isHungup() &&!CallUtils.getInst().getGroupId().equals("") && !json.optString("groupId").equals("") && !CallUtils.getInst().getGroupId().equals(json.optString("groupId"))) {
                                getHostApplicationItf().addlog("error: callfrag==null7!");
                            } else {
                                SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdpDescription);
                                // Marks the call as incoming before handing over the remote offer,
                                // using the servers chosen above.
                                CallUtils.getInst().setSignalingParameters(notification.getSenderUid(), info.getIceServers(), sdp);
                                CallUtils.getInst().setIsCallOut(false);
                                CallUtils.getInst().onRemoteDescription(notification.getSenderUid(), sdp);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // On success the server's reply is parsed into info; on failure the account's own
                // ICE servers are used, so either way the offer proceeds to pinging.
                ResultCallback iceserver_call = new ResultCallback() {

                    @Override
                    public void processMessage(String pMsg) {
                        info = JsonUtils.jsonToBean(pMsg, IceServerInfo.class);
                        getHostApplicationItf().addlog("info data:" + pMsg);
                        PingUtil.ping(info.getIceServers(), pingHandler);
                    }

                    @Override
                    public void onError(int pErrID) {
                        info = new IceServerInfo();
                        info.setIceServers(getHostApplicationItf().get_me().getIceServers());
                        PingUtil.ping(info.getIceServers(), pingHandler);
                    }
                };
                // f is the sender's friend entry, or null for a non-friend; the blocks below may
                // replace it.
                FriendInfo f = getHostApplicationItf().get_friendById(notification.getSenderUid());
                // Collects the attendants that are known friends; unknown attendant ids are
                // skipped.
                List<FriendInfo> friendInfos2 = new ArrayList<>();
                if (notification.getAttendants() != null && notification.getAttendants().size() > 0) {
                    friendInfos2.clear();
                    for (int js = 0; js < notification.getAttendants().size(); js++) {
                        FriendInfo attendant = getHostApplicationItf().get_friendById(notification.getAttendants().get(js).getUid());
                        if (attendant != null) {
                            friendInfos2.add(attendant);
                        }
                    }
                }
                if (type.equals("offer")) {
                    // An offer starts a new call, so a leftover hung-up state is cleared before
                    // the group guards below read it.
                    if (CallUtils.getInst().isHungup()) {
                        CallUtils.getInst().setHungup(false);
                    }
                    // Without a topic in the notification, the sender must be a friend with a
                    // topic, or the offer is dropped.
                    if (notification.getTopic() == null) {
                        if (f == null || f.getTopic_tome() == null) {
                            getHostApplicationItf().addlog("not friend:" + notification.getSenderUid());
                            return;
                        }
                    } else {
                        // With a topic, an unknown sender gets a temporary FriendInfo built from
                        // the notification, and a known friend whose stored topic differs is
                        // updated and saved through modifyFriendInfoByid.
                        if (f == null || f.getTopic_tome() == null || f.getTopic_tome().isEmpty()) {
                            f = new FriendInfo();
                            f.setFriend_id(notification.getSenderUid());
                            f.setTopic_tome(notification.getTopic());
                            if (notification.getName() != null && !notification.getName().equals("")) {
                                f.setUser_name(notification.getName());
                            }
                        } else if (!f.getTopic_tome().equals(notification.getTopic())) {
                            f.setTopic_tome(notification.getTopic());
                            getHostApplicationItf().modifyFriendInfoByid(f);
                        }
                        // The sender becomes the main peer only if none is set yet.
                        if (CallUtils.getInst().getPeer_info() == null) {
                            CallUtils.getInst().setPeer_info(f);
                        }

                        // Replaces the friend-list attendants with entries built from the
                        // notification's own uid, topic and name, so attendants who are not
                        // friends are kept too; without attendants, the sender is added when a
                        // main peer is set.
                        if(notification.getAttendants() != null && notification.getAttendants().size() > 0){
                            friendInfos2.clear();
                            for (int js = 0; js < notification.getAttendants().size(); js++) {
                                FriendInfo attendant = new FriendInfo();
                                attendant.setFriend_id(notification.getAttendants().get(js).getUid());
                                attendant.setTopic_tome(notification.getAttendants().get(js).getTopic());
                                attendant.setUser_name(notification.getAttendants().get(js).getName());
                                friendInfos2.add(attendant);
                            }
                        }else {
                            if(CallUtils.getInst().getPeer_info() != null) {
                                friendInfos2.add(f);
                            }
                        }
                    }
                } else {
                    // For a non-offer message from a non-friend, the sender must be one of the
                    // call's current peers: the main peer, an entry of friendInfos2, or, when that
                    // list is empty, an entry of the peer list. Otherwise the message is dropped.
                    if (f == null) {
                        // With no call in progress, the message is dropped before any peer lookup.
                        if (CallUtils.getInst() == null ||  CallUtils.getInst().isHungup()) {
                            getHostApplicationItf().addlog("error: callfrag==null6!");
                            return;
                        }
                        boolean senderUnknown = true;
                        if (CallUtils.getInst().getPeer_uid() == notification.getSenderUid()) {
                            f = CallUtils.getInst().getPeer_info();
                            senderUnknown = false;
                        }

                        if(friendInfos2 != null && friendInfos2.size() > 0){
                            // Neither loop stops at a match, so the last matching entry supplies
                            // f.
                            for(int j = 0; j < friendInfos2.size(); j++) {
                                if (CallUtils.getInst().getPeer_uid2(friendInfos2.get(j)) == notification.getSenderUid()) {
                                    f = CallUtils.getInst().getPeer_info2(friendInfos2.get(j).getFriend_id());
                                    senderUnknown = false;

                                }
                            }
                        }else if(CallUtils.getInst().getPeer_info_list() != null && CallUtils.getInst().getPeer_info_list().size() > 0){
                            for(int j = 0; j < CallUtils.getInst().getPeer_info_list().size(); j++) {
                                if (CallUtils.getInst().getPeer_info_list().get(j).getFriend_id() == notification.getSenderUid()) {
                                    f = CallUtils.getInst().getPeer_info_list().get(j);
                                    senderUnknown = false;

                                }
                            }
                        }

                        if (senderUnknown) {
                            getHostApplicationItf().addlog("not friend:" + notification.getSenderUid());
                            return;
                        }
                    }
                }

                // Reporting is best effort: any exception is swallowed so signalling continues.
                if (type.equals("offer") || type.equals("answer")) {
                    try {
                        UploadComonMethod.reportSignalling(CallUtils.getInst().getGroupId(), "" + getHostApplicationItf().get_me().getId(), "" + CallUtils.getInst().getPeer_uid(), type);
                    } catch (Exception e) {

                    }
                }
                // A candidate missing id, label or candidate throws JSONException, which the outer
                // catch logs; one that passes the group guard goes to the resolved sender's
                // connection.
                if (type.equals("candidate")) {
                    String mid = json.getString("id");
                    IceCandidate candidate = new IceCandidate(mid, json.getInt("label"), json.getString("candidate"));
                    if (!CallUtils.getInst().isHungup() && !CallUtils.getInst().getGroupId().equals("") && !json.optString("groupId").equals("") && !CallUtils.getInst().getGroupId().equals(json.optString("groupId"))) {
                        getHostApplicationItf().addlog("error: callfrag==null1!");
                    } else {
                        CallUtils.getInst().onRemoteIceCandidate(f.getFriend_id(), candidate);
                    }
                } else if (type.equals("answer")) {
                    // In this multi-peer mode, the first answer picks the one peer the call keeps.
                    // An answer from the main peer closes the others with code 5; an answer from a
                    // list peer closes the main peer with code 7, makes the sender the main peer
                    // and closes the rest with code 6.
                    if (CallUtils.getInst().isamhg() && CallUtils.getInst().getPeer_info_list().size() > 0) {
                        if (CallUtils.getInst().getPeer_info() != null && CallUtils.getInst().getPeer_info().getFriend_id() == notification.getSenderUid()) {
                            // Targets are collected first and closed after the scan, so
                            // onChannelClose never runs while the peer list is being iterated.
                            List<FriendInfo> otherPeers = new ArrayList<>();
                            for (FriendInfo fri : CallUtils.getInst().getPeer_info_list()) {
                                if (fri.getFriend_id() != notification.getSenderUid()) {
                                    otherPeers.add(fri);
                                }
                            }
                            for (FriendInfo fri : otherPeers) {
                                CallUtils.getInst().onChannelClose(fri.getFriend_id(), 5);
                            }
                        } else {
                            if (CallUtils.getInst().getPeer_info() != null) {
                                CallUtils.getInst().onChannelClose(CallUtils.getInst().getPeer_info().getFriend_id(), 7);
                            }
                            List<FriendInfo> otherPeers = new ArrayList<>();
                            for (FriendInfo fri : CallUtils.getInst().getPeer_info_list()) {
                                Log.e("sub", "ft=" + fri.getFriend_id() + "notification.getSenderUid()=" + notification.getSenderUid());
                                if (fri.getFriend_id() == notification.getSenderUid()) {
                                    CallUtils.getInst().setPeer_info(fri);
                                } else {
                                    otherPeers.add(fri);
                                }
                            }
                            for (FriendInfo fri : otherPeers) {
                                CallUtils.getInst().onChannelClose(fri.getFriend_id(), 6);
                            }
                        }
                        // The list is emptied afterwards, so a later answer no longer matches
                        // anyone through it here or in the fallback loop below.
                        CallUtils.getInst().getPeer_info_list().clear();

                    }

                    if (!CallUtils.getInst().isHungup() && !CallUtils.getInst().getGroupId().equals("") && !json.optString("groupId").equals("") && !CallUtils.getInst().getGroupId().equals(json.optString("groupId"))) {
                        getHostApplicationItf().addlog("error: callfrag==null2!");
                    } else {

                        // Only landscape is applied; any other orientation leaves the current
                        // setting.
                        if (orientation.equals("landscape")) {
                            CallUtils.getInst().setLanOrport("landscape");
                        }

                        // An answer from the main peer to an outgoing call sets up audio, applies
                        // the SDP and brings the app to the foreground.
                        if (CallUtils.getInst().getPeer_uid() == notification.getSenderUid() && CallUtils.getInst().isCallOut()) {
                            String sdpDescription = json.getString("sdp");
                            CallUtils.getInst().initAudio();
                            SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdpDescription);
                            CallUtils.getInst().onRemoteDescription(f.getFriend_id(), sdp);
                            getHostApplicationItf().toForegrand();
                        }

                        // Other peers get their answer applied through friendInfos2 when it has
                        // entries, and through the peer list otherwise; the SDP goes to f's
                        // connection.
                        if(friendInfos2 != null && friendInfos2.size() > 0){
                            for(int i=0; i < friendInfos2.size(); i++) {
                                if (CallUtils.getInst().getPeer_uid2(friendInfos2.get(i)) == notification.getSenderUid()) {
                                    String sdpDescription = json.getString("sdp");
                                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdpDescription);
                                    CallUtils.getInst().onRemoteDescription(f.getFriend_id(), sdp);
                                }
                            }
                        }else if(CallUtils.getInst().getPeer_info_list() != null && CallUtils.getInst().getPeer_info_list().size() > 0){
                            for(int i=0; i < CallUtils.getInst().getPeer_info_list().size(); i++) {
                                if (CallUtils.getInst().getPeer_info_list().get(i).getFriend_id() == notification.getSenderUid()) {
                                    String sdpDescription = json.getString("sdp");
                                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdpDescription);
                                    CallUtils.getInst().onRemoteDescription(f.getFriend_id(), sdp);
                                }
                            }
                        }

                    }
                } else if (type.equals("offer")) {
                    if (!CallUtils.getInst().isHungup() && !CallUtils.getInst().getGroupId().equals("") && !json.optString("groupId").equals("") && !CallUtils.getInst().getGroupId().equals(json.optString("groupId"))) {
                        getHostApplicationItf().addlog("error: callfrag==null3!");
                        // callin is busy!
                        Notification reportbusy_notification = new Notification();
                        // The busy reply goes to the sender's topic; f is non-null here, because
                        // an offer without a usable f returned earlier.
                        reportbusy_notification.setNotify_type(1005);
                        getHostNetItf().c2c_cmd_bytopic(f.getTopic_tome(), reportbusy_notification);
                    } else {

                        if (orientation.equals("landscape")) {
                            CallUtils.getInst().setLanOrport("landscape");
                        }


                        getHostApplicationItf().toForegrand();
                        if(CallUtils.getInst() != null && notification.getAttendants() != null) {
                            for (int j =0; j < notification.getAttendants().size(); j++){
                                FriendInfo attendant = new FriendInfo();
                                attendant.setFriend_id(notification.getAttendants().get(j).getUid());
                                attendant.setTopic_tome(notification.getAttendants().get(j).getTopic());
                                attendant.setUser_name(notification.getAttendants().get(j).getName());
                                friendInfos2.add(attendant);
                            }
                        }

                        // Each entry for which getPeer_uid2 returns 0 is registered through
                        // setPeer_info2 before the ICE servers are fetched.
                        if(friendInfos2 != null && friendInfos2.size() > 0){
                            for(int i=0 ; i < friendInfos2.size(); i++) {
                                if (CallUtils.getInst().getPeer_uid2(friendInfos2.get(i)) == 0) {
                                    CallUtils.getInst().setPeer_info2(friendInfos2.get(i));
                                }
                            }
                        }


                        // ICE servers come from the notification first, then from a single server
                        // cached in the global map under "IceServer", then from a server request;
                        // every source ends in PingUtil.ping, and pingHandler applies the offer
                        // afterwards.
                        if (notification.getIceServers() != null && notification.getIceServers().size() > 0) {
                            info = new IceServerInfo();
                            info.setIceServers(notification.getIceServers());
                            PingUtil.ping(info.getIceServers(), pingHandler);
                        } else {
                            // Marked fault tolerant before any use, though the request is only
                            // sent when no cached server exists.
                            iceserver_call.setIsFaultTolerant(true);
                            Object ice = getHostApplicationItf().getGlobalMap().get("IceServer");
                            if (ice != null) {
                                info = new IceServerInfo();
                                LinkedList<IceServer> icelist = new LinkedList<>();
                                icelist.add((IceServer) ice);
                                info.setIceServers(icelist);
                                PingUtil.ping(info.getIceServers(), pingHandler);
                            } else {
                                getHostNetItf().c2s_cmd("/app/user/retrieveiceserver", null, null, iceserver_call);
                            }
                        }
                    }
                } else if (type.equals("bye")) {
                    if (!CallUtils.getInst().isHungup() && !CallUtils.getInst().getGroupId().equals("") && !json.optString("groupId").equals("") && !CallUtils.getInst().getGroupId().equals(json.optString("groupId"))) {
                        getHostApplicationItf().addlog("error: callfrag==null5!");
                    } else {
                        boolean f5 = false;
                        try {
                            // The agency listener gets the first say: if perBye returns true,
                            // nothing more is done, while an exception leaves f5 false and the
                            // default handling runs.
                            f5 = CallUtils.getInst().getAgencyCallListener().perBye("" + notification.getSenderUid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!f5) {
                            // With the call already hung up, only the stale group id is cleared,
                            // so the next offer can adopt a new group; otherwise the sender's
                            // channel is closed with code 4.
                            if (CallUtils.getInst().isHungup()) {
                                if (CallUtils.getInst().getGroupId() != null && !CallUtils.getInst().getGroupId().equals("")) {
                                    CallUtils.getInst().setGroupId("");
                                }

                            } else {
                                CallUtils.getInst().onChannelClose(notification.getSenderUid(), 4);
                            }
                        }
                    }
                } else if (type.equals("hangup")) {
                    if (!CallUtils.getInst().isHungup() && !CallUtils.getInst().getGroupId().equals("") && !json.optString("groupId").equals("") && !CallUtils.getInst().getGroupId().equals(json.optString("groupId"))) {
                        getHostApplicationItf().addlog("error: callfrag==null6!");
                    } else if (!CallUtils.getInst().isHungup() && CallUtils.getInst().getmContext() != null) {
                        // Reached only for a live call that still has a context; the call then
                        // ends with code 5.
                        CallUtils.getInst().hangUp(5);
                    }
                } else {
                    getHostApplicationItf().addlog("no type error");
                }
            }
        } catch (JSONException e) {
            // Catches parse failures of the inner message and of required fields in the candidate
            // and answer branches; a JSONException raised later inside pingHandler is handled
            // there instead.
            getHostApplicationItf().addlog("WebSocket message JSON parsing error: " + e.toString());
        }
    }
}
