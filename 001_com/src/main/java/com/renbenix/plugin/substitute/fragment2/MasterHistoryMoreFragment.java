/*
 * Shows the "more" page for a friend: the alias with a link to rename it, and remote control,
 * alarm and friend-list rows. It uses the friend field from FriendInfoFragment, so that field must
 * be set before initView runs. The three rows are wired and shown only for oneself, agency
 * services and flagged friends, and otherwise hidden. Remote control and the alarm check the
 * friend's online state on each click. onShow reloads the friend by id from the host and refreshes
 * the alias.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment.FriendInfoFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

public class MasterHistoryMoreFragment extends FriendInfoFragment {
    /**
     * Kept as fields so onShow can update the name after the view exists; nameText is still null
     * if onShow runs before initView.
     */
    View rootView;
    RelativeLayout nameLayout;
    TextView nameText;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_history_more,
                container, false);

        nameLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_master_history_more_name);
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(ModifyFriendNameFragment.class.getName());
            }
        });

        nameText = (TextView) rootView
                .findViewById(R.id.tv_master_history_more_name);
        // The alias is read from the friend field that the base class holds, so it must be set
        // before the view is built.
        nameText.setText(friend.getFriend_alias_name());


        ImageView iv_back = (ImageView) rootView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        RelativeLayout remoteSetting = (RelativeLayout) rootView
                .findViewById(R.id.rl_master_history_more_remotesetting);
        RelativeLayout timerSetting = (RelativeLayout) rootView
                .findViewById(R.id.rl_master_history_more_timer);
        RelativeLayout getFriendLst = (RelativeLayout) rootView
                .findViewById(R.id.rl_master_history_more_friendlst);

        // settings are only offered for oneself, agency services and friends with flag 0x40
        if (friend.getUser_tel() != null && friend.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())
                || CommonUtils.isAgencyService(friend) || (friend.getFriend_flag() & 0x40) > 0) {
            // 远程控制
            remoteSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Remote control opens only when getUser_online() returns 2; any other value
                    // shows a toast and stays on this page.
                    if (friend.getUser_online() != 2) {
                        HostInterfaceManager.getHostApplicationItf().toast(
                                StringResolver.getString(R.string.offline_can_not_remote_setting));
                        return;
                    }
                    FragmentSwitcher.getInstance().chgFragment(EcpStatusFragment.class.getName());
                }
            });

            // 闹钟
            timerSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The same online check as for remote control; only a value of 2 opens the
                    // timer page.
                    if (friend.getUser_online() != 2) {
                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string
                                .offline_can_not_setting_alarm_clock));
                        return;
                    }
                    FragmentSwitcher.getInstance().chgFragment(RemoteTimerFragment.class.getName());
                }
            });

            // In this branch all three rows are made visible, and the friend-list row is wired
            // below; in the other branch they are hidden and get no listeners.
            remoteSetting.setVisibility(View.VISIBLE);
            timerSetting.setVisibility(View.VISIBLE);
            getFriendLst.setVisibility(View.VISIBLE);

            // Entries under "getfriendlst" and "remoteSetting" are removed each time the page is
            // built for an allowed friend, so none from an earlier visit are left when these rows
            // are used.
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("getfriendlst");
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("remoteSetting");

            getFriendLst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentSwitcher.getInstance().chgFragment(ShareFragment.class.getName());
                }
            });


        } else {
            remoteSetting.setVisibility(View.GONE);
            timerSetting.setVisibility(View.GONE);
            getFriendLst.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public String getRealName() {
        return "HistoryMore";
    }

    @Override
    public void onShow() {
        super.onShow();
        // The friend is replaced with the host's current copy, looked up by id, so changes to it
        // such as a new alias show when the page is shown again.
        friend = HostInterfaceManager.getHostApplicationItf().get_friendById(friend.getFriend_id());
        if (nameText != null) {
            nameText.setText(friend.getFriend_alias_name());
        }
    }
}
