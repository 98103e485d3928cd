package com.renbenix.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending friend requests (flag 30) that SubContactFragment hands over as "newlist". Agreeing
 * adds the friend and sends it the friend list (1028); refusing removes the relation and tells it
 * so (1029).
 */
public class FriendRequestFragment extends BaseFragment {

    private List<FriendInfo> requests = new ArrayList<>();
    private BaseListAdapter<FriendInfo> adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_request, container, false);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        };
        V.f(view, R.id.iv_back).setOnClickListener(back);
        V.f(view, R.id.tv_back).setOnClickListener(back);
        if (getArguments() != null && getArguments().getSerializable("newlist") != null) {
            requests = new ArrayList<>((List<FriendInfo>) getArguments().getSerializable("newlist"));
        }
        ListView listView = V.f(view, R.id.lv_friend_request);
        adapter = new BaseListAdapter<FriendInfo>(getOwner(), requests, R.layout.item_friend_request) {
            @Override
            public void convert(ViewHolder holder, final FriendInfo friend) {
                String name = friend.getFriend_alias_name() != null ? friend.getFriend_alias_name()
                        : friend.getUser_name() != null ? friend.getUser_name() : friend.getUser_tel();
                holder.setText(R.id.tv_friend_request_name, name);
                holder.getView(R.id.tv_friend_request_pass).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agree(friend);
                    }
                });
                holder.getView(R.id.tv_friend_request_refuse).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refuse(friend);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        listView.setEmptyView(V.f(view, R.id.tv_friend_request_none));
        return view;
    }

    private void agree(final FriendInfo friend) {
        RelationInfo relation = new RelationInfo();
        relation.setFriend_id(friend.getFriend_id());
        relation.setFriend_alias_name(friend.getFriend_alias_name());
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/addfriend", "relationinfo", relation, new ResultCallback() {
            @Override
            public void processMessage(String s) {
                friend.setFriend_flag((friend.getFriend_flag() & ~0x3f) | 10);
                HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(friend);
                GetFriendNotification notification = new GetFriendNotification();
                notification.setFriendInfoList(CommonUtils.getFriendWithOutOrg());
                notification.setNotify_type(1028);
                C2CMethod.send(friend.getFriend_id() + "", notification);
                handled(friend, R.string.friend_request_agreed);
            }

            @Override
            public void onError(int code) {
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.friend_request_fail) + "(" + code + ")");
            }
        });
    }

    private void refuse(final FriendInfo friend) {
        RelationInfo relation = new RelationInfo();
        relation.setFriend_id(friend.getFriend_id());
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/delfriend", "relationinfo", relation, new ResultCallback() {
            @Override
            public void processMessage(String s) {
                friend.setFriend_flag(50);
                HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(friend);
                Notification notification = new Notification();
                notification.setNotify_type(1029);
                C2CMethod.send(friend.getFriend_id() + "", notification);
                handled(friend, R.string.friend_request_refused);
            }

            @Override
            public void onError(int code) {
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.friend_request_fail) + "(" + code + ")");
            }
        });
    }

    /** Drops the answered request and repaints the home grid. */
    private void handled(FriendInfo friend, int toastRes) {
        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(toastRes));
        if (isFinished()) {
            return;
        }
        requests.remove(friend);
        adapter.notifyDataSetChanged();
        Object contactView = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
        if (contactView instanceof ContactListUIItf) {
            ((ContactListUIItf) contactView).changeListOnly();
        }
    }

    @Override
    public String getRealName() {
        return "FriendRequest";
    }
}
