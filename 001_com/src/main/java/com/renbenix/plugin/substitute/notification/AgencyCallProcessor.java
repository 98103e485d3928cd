/*
 * Handles a status notification from another user: the JSON payload becomes a CheckNotification,
 * and the sender's uid is marked online in the host friend records. If the contact screen is
 * showing, the shared "experienceList" is updated too. When the global "agencyCall" flag is "1",
 * the sender's agency service entry is marked online and stored in the global "ogServices" list.
 * Unless an incoming or outgoing call screen is already current, an outgoing call then starts,
 * using either the WDMJ call fragment or the standard call fragment.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.CheckNotification;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment.CallFragment;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.renbenix.wdmj.fragment.WDMJCallFragment;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

public class AgencyCallProcessor implements NotificationProcessItf {

    @Override
    public void process(String payload) {
        CheckNotification data = JsonUtils.jsonToBean(payload,
                CheckNotification.class);
        // The uid is taken out of the host's offline list before the friend record is rewritten as
        // online.
        long uid = data.getUid();
        HostInterfaceManager.getHostApplicationItf().removeOffline(uid);
        // Only a partial record is built, keyed by friend_id, with online state 2 and friend_flag
        // reset to 0; modifyFriendInfoByid receives it and applies it to the stored entry for that
        // id.
        FriendInfo friend = new FriendInfo();
        friend.setFriend_id(data.getUid());
        friend.setTopic_aboutme(data.getTopic_aboutme());
        friend.setTopic_tome(data.getTopic_tome());
        friend.setUser_online(2);// 已在线
        friend.setDev_status(data.getDev_status());
        friend.setFriend_flag(0);
        // 刷新状态到UI
        HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(friend);
        // Only while SubContactFragment is the current tag is the shared "experienceList" touched.
        // Every entry whose id equals uid is set online and passed to setSelectedFriend, so if an
        // id appears twice the last match stays selected.
        if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(SubContactFragment.class.getName())){
            List<FriendInfo> experienceList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                    .get("experienceList");
            if(experienceList != null && experienceList.size()>0){
                for(FriendInfo info : experienceList){
                    if(info.getFriend_id() == uid){
                        info.setUser_online(2);
                        ((SubContactFragment) FragmentSwitcher.getInstance().getFragmentByTag(SubContactFragment.class.getName())).setSelectedFriend(info);
                    }
                }
            }
        }
        // "agencyCall" is a string flag in the global map. Only the exact value "1" goes on to the
        // call path; null or any other value ends processing here.
        Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyCall");
        Log.e("sub","uid="+data.getSenderUid()+","+(String)obj);
        if (obj != null && ((String)obj).equals("1")) {
            // The lookup uses senderUid, not uid. If no agency service entry exists for it,
            // nothing further happens and the loading dialog stays open.
            FriendInfo info = CommonUtils.getAgencyService(data.getSenderUid());
            if (info != null) {
                LoadingDialog.dismiss();
                info.setUser_online(2);
                info.setDev_status(data.getDev_status());
                info.setFriend_flag(0);
                // A missing "ogServices" list is created here and always written back, so a new
                // list is stored even when it was absent. The entry is added only if contains()
                // does not already match it.
                List<FriendInfo> ogServices = (ArrayList<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                if(ogServices == null){
                    ogServices = new ArrayList<>();
                }
                if (!ogServices.contains(info)) {
                    ogServices.add(info);
                }
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ogServices", ogServices);
                // The call is started only when the current tag is null or is neither "call_in"
                // nor "call_out" (&& binds tighter than ||), so a call screen already on display
                // is not replaced.
                if (FragmentSwitcher.getInstance().currentTag == null || !FragmentSwitcher.getInstance().currentTag.equals("call_in") && !FragmentSwitcher.getInstance().currentTag.equals("call_out")) {
                    // Both branches follow the same order: set the selected friend, create the
                    // fragment from info, mark it as an outgoing call, then switch to the
                    // "call_out" tag.
                    if(CommonUtils.judgeFunction("wdmj")){
                        if(info != null) {
                            HostInterfaceManager.getHostApplicationItf().set_selFriend(info);
                             WDMJCallFragment fragment = WDMJCallFragment.createInstance(info);
                            // If createInstance returns null, the failure is only logged and the
                            // current screen is left as it is.
                            if (fragment == null) {
                                HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                            } else {
                                fragment.setIsCallOut(true);
                                FragmentSwitcher.getInstance().chgFragment("call_out");
                            }
                        }else {
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_customer_service_online));
                        }
                    }else {
                        if (info != null) {
                            HostInterfaceManager.getHostApplicationItf().set_selFriend(info);
                            CallFragment fragment = CallFragment.createInstance(info);
                            // Same null handling as the WDMJ branch: log only, no screen switch.
                            if (fragment == null) {
                                HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                            } else {
                                fragment.setCallOut(true);
                                FragmentSwitcher.getInstance().chgFragment("call_out");
                            }
                        } else {
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_customer_service_online));
                        }
                    }
                }
            }
        }
    }
}
