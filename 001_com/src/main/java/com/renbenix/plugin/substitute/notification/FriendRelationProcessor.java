/*
 * Handles a notification from another user announcing that they are online. The sender is marked
 * online through modifyFriendInfoByid. If the sender is not found locally and the plugin runs as
 * "substitute.sub" or "obtenix.device", the code either logs in again (when the bind view is
 * showing) or pulls the friend list from the server. friendListCallback then rebuilds the host
 * friend list from that response. Whatever happened before, a reply of type 1013 carrying this
 * user's id and topics is always sent back to the sender's topic.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.CheckNotification;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.fragment2.ContactFragment;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment3.BindShareFragment;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

public class FriendRelationProcessor implements NotificationProcessItf {
    /**
     * Shared by every pullFriendList call; it receives the JSON answer to
     * "/app/relation/getfriend" and replaces the host friend list with a rebuilt one.
     */
    ResultCallback friendListCallback = new ResultCallback() {
        @Override
        public void processMessage(String result) {
            // The local list is read before the new list is built so that each server entry can
            // inherit the online state of the local entry with the same friend_id.
            List<FriendInfo> localfriendList = HostInterfaceManager.getHostApplicationItf().get_friendList();
            if (result != null) {
                FriendListResult info = JsonUtils.jsonToBean(result,
                        FriendListResult.class);
                List<FriendInfo> curfriendlst = info.getFriendlst();//从服务注册列表
                List<FriendInfo> model_relation_list = new ArrayList<FriendInfo>();
                // For bind_type 1, a synthetic agency entry is placed at index 0: it has this
                // user's phone, online state 2, flag 10 and type 1. Its name and photo come from
                // the first element of the global "agencyService" list when that list is
                // non-empty. In English only the service name is used; otherwise the
                // customer-service string is appended.
                if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                    List<FriendInfo> agencyService = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
                    FriendInfo agency = new FriendInfo();
                    agency.setUser_tel(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
                    agency.setUser_online(2);
                    agency.setFriend_flag(10);
                    agency.setUser_type(1);
                    agency.setUser_name(StringResolver.getString(R.string.agency_service));
                    // The server may return no list, so one is created for the agency entry to go
                    // into.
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

                List<FriendInfo> experienceList = new ArrayList<FriendInfo>();
                if (curfriendlst != null && curfriendlst.size() > 0) {
                    // For each server entry, the online state from the first local entry with the
                    // same id is copied over. The checks below may then override it.
                    for (FriendInfo removefriend : curfriendlst) {
                        for (FriendInfo friend : localfriendList) {
                            if (friend.getFriend_id() == removefriend.getFriend_id()) {
                                removefriend.setUser_online(friend.getUser_online());
                                break;
                            }
                        }
                        // A type-1 entry whose phone equals this user's service_provider_flag (as
                        // a string) counts as online. Any other entry with a non-empty topic_tome
                        // gets a 1012 notification on that topic and has its id added to the
                        // offline list. Entries without a topic are set to 1.
                        if (removefriend.getUser_type() == 1 && String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag())
                                .equals(removefriend.getUser_tel())) {
                            removefriend.setUser_online(2);
                        } else if (removefriend.getTopic_tome() != null && !removefriend.getTopic_tome().isEmpty()) {
                            CheckNotification data = new CheckNotification();
                            data.setNotify_type(1012);
                            data.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                            data.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                            data.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                            // dev_status is set only when the BLE state is 3; otherwise it is left
                            // unset.
                            if (BleConnectManager.getInstance().getBleState() == 3) {
                                data.setDev_status("xjb");
                            }
                            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(removefriend.getTopic_tome(), data);
                            HostInterfaceManager.getHostApplicationItf().addOfflineList(""+removefriend.getFriend_id());
                        } else {
                            removefriend.setUser_online(1);
                        }
                        // The mask keeps the low six bits of friend_flag. For example, flag 74
                        // (0x4A) & 0x3f is 10 and flag 75 is 11, so both fall in this group.
                        // Matching entries with this user's phone and type 1 or 4 are inserted at
                        // index 0, so a later match ends up ahead of an earlier one. Other entries
                        // are appended in server order.
                        if ((removefriend.getFriend_flag() & 0x3f) == 10 || (removefriend.getFriend_flag() & 0x3f) == 11) {
                            if (removefriend.getUser_tel() != null && removefriend.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())
                                    && (removefriend.getUser_type() == 1 || removefriend.getUser_type() == 4)) {
                                experienceList.add(0, removefriend);
                                model_relation_list.add(0, removefriend);
                            } else {
                                experienceList.add(removefriend);
                                model_relation_list.add(removefriend);
                            }
                        } else {
                            model_relation_list.add(removefriend);
                        }
                    }

                }
                // The new list is stored first, then the 5000 offline timer is started. An
                // exception from either call is printed and not rethrown.
                try {
                    HostInterfaceManager.getHostApplicationItf().set_friendList(model_relation_list);
                    HostInterfaceManager.getHostApplicationItf().setOfflineTimer(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // This is logged even when result is null and nothing was rebuilt.
            Log.w("sub", "更新联系人成功");
        }

        @Override
        public void onError(int errorCode) {
            // On error the host friend list is not updated by this callback; only the code is
            // logged.
            Log.e("sub", "GET_FRIEND_URL:" + errorCode);
        }
    };

    @Override
    public void process(String payload) {
        // The ContactFragment bind refresh runs before the notification is parsed, and only while
        // a "bindTopic" entry exists and that fragment is current.
        if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bindTopic") != null && ContactFragment.class.getName().equals(FragmentSwitcher.getInstance().currentTag)){
            ContactFragment contactFragment = (ContactFragment) FragmentSwitcher.getInstance().getFragmentByTag(ContactFragment.class.getName());
                contactFragment.refreshAfterBind();
        }
        // This callback is built on each call and used only by fast_login below. On success it
        // sets isLogin, dismisses the dialog and clears isBindViewShow. It then refreshes a
        // SubContactFragment stored as "contactview", or, if BindShareFragment is current, clears
        // all fragments and shows a fresh SubContactFragment.
        ResultCallback loginTopicCallback = new ResultCallback() {
            @Override
            public void processMessage(String result) {
                Log.d("sub","登录成功");
                PluginCommon.isLogin = true;
                LoadingDialog.dismiss();
                Boolean isBindViewShow = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
                if(isBindViewShow != null && isBindViewShow){
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow",false);
                }
                if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof SubContactFragment){
                    ((SubContactFragment)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatusforce();
                    ((SubContactFragment)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshBindView();
                }else if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(BindShareFragment.class.getName())){
                    // Fragments are removed and the "contactview" reference is dropped before the
                    // switch, so no stale contact view stays stored.
                    FragmentSwitcher.getInstance().removeAll();
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
                    FragmentSwitcher.getInstance().chgFragment(SubContactFragment.class.getName());
                }
            }

            @Override
            public void onError(int errorCode) {
                // On failure only the dialog and the bind-view flag are reset; isLogin is left
                // untouched.
                LoadingDialog.dismiss();
                Boolean isBindViewShow = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
                if(isBindViewShow != null && isBindViewShow){
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow",false);
                }
            }
        };
        CheckNotification data = JsonUtils.jsonToBean(payload,
                CheckNotification.class);
        long uid = data.getUid();
        HostInterfaceManager.getHostApplicationItf().removeOffline(uid);
        boolean modified = false;
        FriendInfo friend = new FriendInfo();
        friend.setFriend_id(data.getUid());
        friend.setTopic_aboutme(data.getTopic_aboutme());
        friend.setTopic_tome(data.getTopic_tome());
        friend.setUser_online(2);// 已在线
        friend.setDev_status(data.getDev_status());
        friend.setFriend_flag(0);
        // 检查FriendInfo是否在本地
        modified = HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(friend);
        if (!modified) {
            HostInterfaceManager.getHostApplicationItf().addlog("uid not found:" + uid);
            // Recovery runs only in the two device modes. If the bind view is showing, a fast
            // login is done with type 3 for "substitute.sub" or 2 for "obtenix.device", and that
            // type is saved to preferences. Otherwise the friend list is pulled.
            if(PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")){
                Boolean isBindViewShow = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
                if(isBindViewShow != null && isBindViewShow){
                    LoadingDialog.show(StringResolver.getString(R.string.log_back_in));
                    if(PluginCommon.start_mode.equals("substitute.sub")){
                        HostInterfaceManager.getHostNetItf().fast_login(3, loginTopicCallback);
                        PreferenceUtil.getInstance().setType(3);
                    }else {
                        HostInterfaceManager.getHostNetItf().fast_login(2, loginTopicCallback);
                        PreferenceUtil.getInstance().setType(2);
                    }
                }else {
                    pullFriendList();
                }
                // The partial online record replaces the agency service entry only when one
                // already exists for this id.
                if(CommonUtils.getAgencyService(friend.getFriend_id()) != null){
                    CommonUtils.setAgencyService(friend);
                }
            }
        }
        // 发送在线通知
        String topic = data.getTopic_tome();
        // The sender's topic was saved first because the parsed object is reused for the reply and
        // its topic_tome is overwritten with this user's own topic. dev_status is cleared, then
        // set to "xjb" only in the two device modes with BLE state 3.
        data.setNotify_type(1013);
        data.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
        data.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
        data.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
        data.setDev_status(null);
        if((PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")) && BleConnectManager.getInstance().getBleState() == 3){
            data.setDev_status("xjb");
        }
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, data);
    }

    /**
     * Sends the relation request with null arguments; the answer goes to friendListCallback.
     * Exceptions raised while sending are printed and swallowed.
     */
    private void pullFriendList(){
        HostInterfaceManager.getHostApplicationItf().addlog("update relation");
        try {
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, friendListCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
