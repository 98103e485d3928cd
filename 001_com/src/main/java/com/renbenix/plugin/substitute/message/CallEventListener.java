/*
 * Takes call events from the call SDK and passes each to the fragment handling the call:
 * WDMJCallFragment when the wdmj function is on, otherwise CallFragment. Most handlers look the
 * fragment up by the sender's id first; onBye looks at the screen on top instead. If that lookup
 * fails, they fall back to the instance for CallUtils' current group id. onInvite also clears the
 * current screen and, for the main peer, switches to call_in through FragmentSwitcher. onAccept
 * also notifies the other participants. Ids are parsed with Long.valueOf, which throws
 * NumberFormatException for non-numeric text.
 */
package com.renbenix.plugin.substitute.message;

import android.os.Handler;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.entity.CallResNotification;
import com.renbenix.plugin.substitute.fragment.BlackFragment;
import com.renbenix.plugin.substitute.fragment.CallFragment;
import com.renbenix.plugin.substitute.fragment2.BindQrFragment;
import com.renbenix.plugin.substitute.fragment2.ContactFragment;
import com.renbenix.plugin.substitute.fragment2.MasterSettingFragment;
import com.renbenix.plugin.substitute.fragment3.AlbumFragment;
import com.renbenix.plugin.substitute.fragment3.CallEndFragment;
import com.renbenix.plugin.substitute.fragment3.MuteFragment;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.fragment3.SubLedFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.WakeLockMgr;
import com.renbenix.wdmj.fragment.WDMJCallFragment;
import com.ryg.utils.LOG;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.listener.XJBVideoCallListener;

import java.util.List;

public class CallEventListener implements XJBVideoCallListener
{
    /**
     * Set only when the album screen is left for an incoming call, and cleared within the same
     * onInvite. It decides only whether this call's switch to call_in is delayed.
     */
    private boolean delayCallIn = false;
    /**
     * Prepares the screen on top, then creates the call fragment from CallUtils' peer info.
     * FragmentSwitcher's call_in switch only reuses an existing call fragment, so creating it
     * first lets that switch find one.
     */
    @Override
    public void onInvite(String id, List<FriendInfo> _listInfo)
    {
        CallFragment callFragment = null;
        WDMJCallFragment wdmjCallFragment = null;
        // From the black screen, the host is flagged to return to the desk if one is installed.
        // The black screen is marked as left, the display is woken and the black screen is popped.
        if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(BlackFragment.class.getName()))
        {
            if(CommonUtils.deskIsInstalled(FragmentSwitcher.getInstance().getOwner()))
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk", true);
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("blackFragment", "1");
            WakeLockMgr.getInst(FragmentSwitcher.getInstance().getOwner()).showScreen(0);
            FragmentSwitcher.getInstance().chgFragment("back");
        }
        // Popups on the top screen are closed and short-lived screens are popped. A failed cast or
        // a missing fragment is printed, and the invitation carries on.
        try
        {
            if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(SubContactFragment.class.getName()))
                ((SubContactFragment)FragmentSwitcher.getInstance().getFragmentByTag(SubContactFragment.class.getName())).dismissItemMenu();

            if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(MasterSettingFragment.class.getName()))
                ((MasterSettingFragment)FragmentSwitcher.getInstance().getFragmentByTag(MasterSettingFragment.class.getName())).dismissPopups();

            if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(ContactFragment.class.getName()))
                ((ContactFragment)FragmentSwitcher.getInstance().getFragmentByTag(ContactFragment.class.getName())).dismissMorePopup();

            if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(MuteFragment.class.getName()))
                FragmentSwitcher.getInstance().chgFragment("back");

            if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(BindQrFragment.class.getName()))
                FragmentSwitcher.getInstance().chgFragment("back");

            if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(CallEndFragment.class.getName()))
                FragmentSwitcher.getInstance().chgFragment("back");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        CommonUtils.setPhotoPlayState();

        // The switch to call_in below happens only when id equals the main peer's uid. An
        // invitation from anyone else only reaches the fragment's invite method at the end.
        if(CommonUtils.judgeFunction("wdmj"))
            wdmjCallFragment = WDMJCallFragment.createInstance(CallUtils.getInst().getPeer_info(), true);
        else
            callFragment = CallFragment.createOrJoinInstance(CallUtils.getInst().getPeer_info(), true);

        //判断ID和别人的ID是否一致
        if(Long.valueOf(id).longValue() == CallUtils.getInst().getPeer_uid())
        {
            if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(SubLedFragment.class.getName()))
                ((SubLedFragment) FragmentSwitcher.getInstance().getFragmentByTag(SubLedFragment.class.getName())).stopVoice();
            // Album playback is stopped, the album is popped, and the push of the call screen is
            // then delayed.
            if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(AlbumFragment.class.getName()))
            {
                ((AlbumFragment)FragmentSwitcher.getInstance().getFragmentByTag(AlbumFragment.class.getName())).stopPlay();
                FragmentSwitcher.getInstance().chgFragment("back");
                delayCallIn = true;
            }

            if(delayCallIn == true)
            {
                delayCallIn = false;
                // new Handler() binds to the looper of the thread running onInvite. call_in is
                // exempt from the throttle, so only this 1000 ms delay separates it from the
                // "back" switch.
                final Handler ha = new Handler();
                ha.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        FragmentSwitcher.getInstance().chgFragment("call_in");
                    }
                }, 1000L);
            }
            else
            {
                FragmentSwitcher.getInstance().chgFragment("call_in");
            }
        }

        // The invitation and participant list go to the fragment created above, or to the group's
        // instance if creation returned null.
        if(CommonUtils.judgeFunction("wdmj"))
        {
            if(wdmjCallFragment == null)
                wdmjCallFragment = WDMJCallFragment.getInstance(CallUtils.getInst().getGroupId());
            if(wdmjCallFragment != null)
                wdmjCallFragment.getInvite(id, _listInfo);
        }
        else
        {
            if(callFragment == null)
                callFragment = CallFragment.getInstance(CallUtils.getInst().getGroupId());
            if(callFragment != null)
                callFragment.acceptOtherPeer(id, _listInfo);
        }
    }

    /**
     * Handles an answer from participant id. If no call fragment is found, the method returns
     * before notifying anyone. The fragment hears of the answer only when id is the main peer.
     */
    @Override
    public void onAccept(String id)
    {
        CallFragment callFragment = null;
        WDMJCallFragment wdmjCallFragment = null;
        if(CommonUtils.judgeFunction("wdmj"))
        {
            wdmjCallFragment = WDMJCallFragment.getInstance(Long.valueOf(id).longValue());
            if(wdmjCallFragment == null)
                wdmjCallFragment = WDMJCallFragment.getInstance(CallUtils.getInst().getGroupId());
            if(wdmjCallFragment == null)
                return;
            //判断ID和别人的ID是否一致
            if(Long.valueOf(id).longValue() == CallUtils.getInst().getPeer_uid())
                wdmjCallFragment.getAccept(id);
        }
        else
        {
            callFragment = CallFragment.getInstance(Long.valueOf(id).longValue());
            if(callFragment == null)
                callFragment = CallFragment.getInstance(CallUtils.getInst().getGroupId());
            if(callFragment == null)
                return;
            //判断ID和别人的ID是否一致
            if(Long.valueOf(id).longValue() == CallUtils.getInst().getPeer_uid())
                callFragment.onOtherPersonAnswered(id);
        }

        // 通知其它人
        CallResNotification noti = new CallResNotification();
        // Notification type 4010 is sent from the current user and carries the answering id and
        // the group id.
        noti.setSenderUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
        noti.setNotify_type(4010);
        noti.setFriendId(id);
        noti.setGroupId(CallUtils.getInst().getGroupId());
        if(CallUtils.getInst().getPeer_info() != null &&  CallUtils.getInst().getPeer_info().getFriend_id() != Long.valueOf(id).longValue())
            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(CallUtils.getInst().getPeer_info().getTopic_tome() + "", noti);

        // Example: with main peer 7, list [8, 9] and id "9", the peer's topic gets the
        // notification, then the loop sends to 8 and skips 9, the one who answered.
        for(FriendInfo _info : CallUtils.getInst().getPeer_info_list())
        {
            if(_info.getFriend_id() != Long.valueOf(id).longValue())
                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(_info.getTopic_tome(), noti);
        }
    }

    /**
     * Handles a hang-up from id. Unlike the other handlers it never looks the fragment up by id;
     * it prefers the call screen on top and then the group's instance.
     */
    @Override
    public void onBye(String id)
    {
        CallFragment callFragment = null;
        WDMJCallFragment wdmjCallFragment = null;
        if(CommonUtils.judgeFunction("wdmj"))
        {
            if (FragmentSwitcher.getInstance().currentTag != null && (FragmentSwitcher.getInstance().currentTag.equals("call_out") || FragmentSwitcher.getInstance().currentTag.equals("call_in")))
                wdmjCallFragment = (WDMJCallFragment) FragmentSwitcher.getInstance().getFragmentByTag(FragmentSwitcher.getInstance().currentTag);
            if(wdmjCallFragment == null)
                wdmjCallFragment = WDMJCallFragment.getInstance( CallUtils.getInst().getGroupId());
            if(wdmjCallFragment != null)
                wdmjCallFragment.getBye(id);
        }
        else
        {
            if (FragmentSwitcher.getInstance().currentTag != null && (FragmentSwitcher.getInstance().currentTag.equals("call_out") || FragmentSwitcher.getInstance().currentTag.equals("call_in")))
                callFragment = (CallFragment) FragmentSwitcher.getInstance().getFragmentByTag(FragmentSwitcher.getInstance().currentTag);
            if(callFragment == null)
                callFragment = CallFragment.getInstance(CallUtils.getInst().getGroupId());
            if(callFragment != null)
                callFragment.onCallEnded(id);
        }
    }

    /**
     * notification is a JSON string. It is parsed into a Notification only to get the sender uid
     * for the lookup, and the raw string is passed on.
     */
    @Override
    public void onBusy(String notification)
    {
        LOG.e("sub", "onBusy=" + notification);
        CallFragment callFragment = null;
        WDMJCallFragment wdmjCallFragment = null;
        if(CommonUtils.judgeFunction("wdmj"))
        {
            wdmjCallFragment = WDMJCallFragment.getInstance(Long.valueOf(JsonUtils.jsonToBean(notification, Notification.class).getSenderUid()).longValue());
            if(null == wdmjCallFragment)
                wdmjCallFragment = WDMJCallFragment.getInstance(CallUtils.getInst().getGroupId());
            if(wdmjCallFragment != null)
                wdmjCallFragment.getBusy(notification);
        }
        else
        {
            callFragment = CallFragment.getInstance(Long.valueOf(JsonUtils.jsonToBean(notification, Notification.class).getSenderUid()).longValue());
            if(callFragment == null)
                callFragment = CallFragment.getInstance(CallUtils.getInst().getGroupId());
            if(callFragment != null)
                callFragment.onCallNotification(notification);
        }
    }

    /**
     * Called when a participant's connection is up. The fragment is looked up by that
     * participant's friend id, then by the group id.
     */
    @Override
    public void connected(FriendInfo info)
    {
        CallFragment callFragment = null;
        WDMJCallFragment wdmjCallFragment = null;
        if(CommonUtils.judgeFunction("wdmj"))
        {
            wdmjCallFragment = WDMJCallFragment.getInstance(info.getFriend_id());
            if(wdmjCallFragment == null)
                wdmjCallFragment = WDMJCallFragment.getInstance(CallUtils.getInst().getGroupId());
            if(wdmjCallFragment != null)
                wdmjCallFragment.getConnected(info);
        }
        else
        {
            callFragment = CallFragment.getInstance(info.getFriend_id());
            if(callFragment == null)
                callFragment = CallFragment.getInstance(CallUtils.getInst().getGroupId());
            if(callFragment != null)
                callFragment.onCallConnected(info);
        }
    }
}
