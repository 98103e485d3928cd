/*
 * Handles a refused friend request. A status-bar notice is always shown. When the stored
 * "contactview" implements ContactListUIItf, the friend list is pulled and that view's own status
 * is refreshed. The pull runs only in the "substitute.sub" or "obtenix.device" mode and only when
 * SubContactFragment is not the current tag. Its callback first checks this user's phone number,
 * calls startReconnect(false), and then rebuilds the friend list the same way as
 * FriendRelationProcessor, without keeping an experience list.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.CheckNotification;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

public class RefuseFriendProcessor implements NotificationProcessItf {

    @Override
    public void process(String payload) {
        // This runs for every notification, whether or not a contact view is stored.
        HostInterfaceManager.getHostApplicationItf().addIconToStatusbar(StringResolver.getString(R.string.refuse_friend_reqeust));
        // The list pull and the status refresh both depend on "contactview" holding a
        // ContactListUIItf; with any other object, or none, only the status-bar notice is shown.
        if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf){
            pullFriendList();
            ((ContactListUIItf)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatus();
        }
    }

    private void pullFriendList(){
        // A new callback is built for each pull, and the request is sent only when both the mode
        // check and the current-tag check pass.
        if((PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")) && !FragmentSwitcher.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
            ResultCallback friendListCallback = new ResultCallback() {
                @Override
                public void processMessage(String result) {
                    Log.e("sub", "s=" + result);
                    // If this user has no phone number, "isBindViewShow" is set to true and the
                    // callback stops before reconnecting or touching the list. When get_me is null
                    // this check is skipped and processing continues.
                    if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
                        if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel() == null) {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", true);
                            return;
                        } else {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", false);
                        }
                    }
                    // The reconnect is started before the list is rebuilt, and it also runs when
                    // result is null.
                    HostInterfaceManager.getHostNetItf().startReconnect(false);
                    List<FriendInfo> localfriendList = HostInterfaceManager.getHostApplicationItf().get_friendList();
                    if (result != null) {
                        FriendListResult info = JsonUtils.jsonToBean(result,
                                FriendListResult.class);
                        // A null parse result gives a null list instead of failing here.
                        List<FriendInfo> curfriendlst = info != null ? info.getFriendlst() : null;//从服务注册列表
                        List<FriendInfo> model_relation_list = new ArrayList<FriendInfo>();
                        // For bind_type 1, an agency entry with this user's phone, online state 2,
                        // flag 10 and type 1 goes to index 0. Its name and photo come from the
                        // first "agencyService" element when present, and the customer-service
                        // suffix is added unless the language is English.
                        if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                            List<FriendInfo> agencyService = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
                            FriendInfo agency = new FriendInfo();
                            agency.setUser_tel(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
                            agency.setUser_online(2);
                            agency.setFriend_flag(10);
                            agency.setUser_type(1);
                            agency.setUser_name(StringResolver.getString(R.string.agency_service));
                            if (curfriendlst == null) {
                                curfriendlst = new ArrayList<FriendInfo>();
                            }
                            curfriendlst.add(0, agency);
                            if (agencyService != null && agencyService.size() > 0) {
                                if (CommonUtils.isEnLanguage()) {
                                    curfriendlst.get(0).setUser_name(agencyService.get(0).getUser_name());
                                } else {
                                    curfriendlst.get(0).setUser_name(agencyService.get(0).getUser_name() + StringResolver.getString(R.string.customer_service));
                                }
                                curfriendlst.get(0).setUser_photo(agencyService.get(0).getUser_photo());
                            }
                        }

                        // The loop and the save share one try block. An exception anywhere in the
                        // loop skips set_friendList and setOfflineTimer, so the host list is not
                        // updated by this callback.
                        try {
                            if (curfriendlst != null && curfriendlst.size() > 0) {
                                // Each entry first inherits the online state of the first local
                                // entry with the same id.
                                for (FriendInfo removefriend : curfriendlst) {
                                    for (FriendInfo friend : localfriendList) {
                                        if (friend.getFriend_id() == removefriend.getFriend_id()) {
                                            removefriend.setUser_online(friend.getUser_online());
                                            break;
                                        }
                                    }
                                    // A type-1 entry matching this user's service_provider_flag is
                                    // forced online. An entry with a topic is sent a 1012
                                    // notification and queued in the offline list. All others are
                                    // set to 1.
                                    if (removefriend.getUser_type() == 1 && String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag())
                                            .equals(removefriend.getUser_tel())) {
                                        removefriend.setUser_online(2);
                                    } else if (removefriend.getTopic_tome() != null && !removefriend.getTopic_tome().isEmpty()) {
                                        CheckNotification data = new CheckNotification();
                                        data.setNotify_type(1012);
                                        data.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                                        data.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                                        data.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                                        if (BleConnectManager.getInstance().getBleState() == 3) {
                                            data.setDev_status("xjb");
                                        }
                                        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(removefriend.getTopic_tome(), data);
                                        HostInterfaceManager.getHostApplicationItf().addOfflineList("" + removefriend.getFriend_id());
                                    } else {
                                        removefriend.setUser_online(1);
                                    }
                                    // The low six bits of friend_flag select flags 10 and 11; for
                                    // example, 74 & 0x3f gives 10. Own-phone entries of type 1 or
                                    // 4 go to the front, with later ones ahead of earlier ones;
                                    // all other entries are appended.
                                    if ((removefriend.getFriend_flag() & 0x3f) == 10 || (removefriend.getFriend_flag() & 0x3f) == 11) {
                                        if (removefriend.getUser_tel() != null && removefriend.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())
                                                && (removefriend.getUser_type() == 1 || removefriend.getUser_type() == 4)) {
                                            model_relation_list.add(0, removefriend);
                                        } else {
                                            model_relation_list.add(removefriend);
                                        }
                                    } else {
                                        model_relation_list.add(removefriend);
                                    }
                                }
                            }
                            // The rebuilt list replaces the host list, then the offline timer is
                            // started with 5000.
                            HostInterfaceManager.getHostApplicationItf().set_friendList(model_relation_list);
                            HostInterfaceManager.getHostApplicationItf().setOfflineTimer(5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.w("sub", "更新联系人成功");
                }

                @Override
                public void onError(int errorCode) {
                    Log.e("sub", "GET_FRIEND_URL:" + errorCode);
                }
            };
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, friendListCallback);
        }
    }
}
