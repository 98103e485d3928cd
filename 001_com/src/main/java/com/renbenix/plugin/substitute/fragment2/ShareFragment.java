package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment.FriendInfoFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享给亲友: my contacts, offered for sharing with the friend's device ("curfriend"). A share
 * sends the contact to the device as 1025; the device adds it and answers with its whole friend
 * list (1028, kept in the global map as "getfriendlst"), whose members show as shared. "Search"
 * finds other users to share (InviteSearchFragment, then FriendInviteFragment).
 */
public class ShareFragment extends FriendInfoFragment {

    final List<FriendInfo> contacts = new ArrayList<>();
    BaseListAdapter<FriendInfo> adapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        view.findViewById(R.id.tv_share_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(InviteSearchFragment.class.getName());
            }
        });

        adapter = new BaseListAdapter<FriendInfo>(getOwner(), contacts, R.layout.item_newfriend) {
            @Override
            public void convert(ViewHolder holder, final FriendInfo contact) {
                ImageView typeIcon = holder.getView(R.id.iv_newfriend_type);
                typeIcon.setImageResource(contact.getUser_type() == 4 ? R.drawable.pic_master_phone : R.drawable.pic_master_home);
                CircleImageView photo = holder.getView(R.id.civ_newfriend_photo);
                AvatarLoader.loadAvatar(photo, contact);
                String name = contact.getFriend_alias_name();
                if (name == null || name.isEmpty()) {
                    name = contact.getUser_name();
                }
                holder.setText(R.id.tv_friend_name, name == null ? StringResolver.getString(R.string.not_named) : name);
                holder.setText(R.id.tv_friend_phone, contact.getUser_tel());
                holder.getView(R.id.tv_newfriend_manual).setVisibility(View.GONE);
                holder.getView(R.id.iv_newfriend_opt).setVisibility(View.GONE);

                TextView share = holder.getView(R.id.tv_newfriend_pass);
                TextView shared = holder.getView(R.id.tv_newfriend_nopass);
                if (isShared(contact)) {
                    shared.setText(StringResolver.getString(R.string.share_contact_done));
                    shared.setVisibility(View.VISIBLE);
                    share.setVisibility(View.GONE);
                } else {
                    shared.setVisibility(View.GONE);
                    share.setVisibility(View.VISIBLE);
                    share.setText(StringResolver.getString(R.string.share_contact));
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MngFriendNotification msg = new MngFriendNotification();
                            msg.setFriendInfo(contact);
                            msg.setNotify_type(1025);
                            C2CMethod.send("" + friend.getFriend_id(), msg);
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.share_contact_sent));
                        }
                    });
                }
            }
        };
        ((ListView) view.findViewById(R.id.lv_share_list)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
        // my bound contacts, less the device itself
        contacts.clear();
        for (FriendInfo contact : CommonUtils.getFriendWithOutOrg()) {
            if ((contact.getFriend_flag() & 0x3f) == 10 && contact.getFriend_id() != friend.getFriend_id()) {
                contacts.add(contact);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Whether the device's list (its last 1028) holds the contact. */
    private boolean isShared(FriendInfo contact) {
        List<FriendInfo> deviceFriends = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("getfriendlst");
        if (deviceFriends != null) {
            for (FriendInfo f : deviceFriends) {
                if (f.getFriend_id() == contact.getFriend_id()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getRealName() {
        return "Share";
    }
}
