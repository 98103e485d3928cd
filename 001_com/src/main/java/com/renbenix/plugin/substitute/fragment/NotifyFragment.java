/*
 * Builds the notification screen from three sources. The first is a pending-order notice stored in
 * preferences under the user's id. The second is the friends from the host's friend list whose
 * flag matches a fixed pattern. The third is a ';'-separated list of message-notice JSON strings
 * stored under "msgNotify". initView only inflates the layout and wires the order tip and the back
 * icon; onShow rebuilds both lists every time the fragment is shown, and it fills friends before
 * friendAdapter is attached. Tapping a pass button sends an add-friend request through the host
 * network and drops that row on success. Tapping a message stores its sender id as "curfriend" and
 * opens the history screen. onDestroyView records in the global map whether anything was left to
 * show.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.entity.MsgNotify;
import com.renbenix.plugin.substitute.entity.OrderStateNotify;
import com.renbenix.plugin.substitute.fragment2.MasterHistoryFragment;
import com.renbenix.plugin.substitute.fragment2.WorkOrderFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

public class NotifyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shows the pending friend requests through friendAdapter.
     */
    private ListView newFriendList;
    /**
     * Replaced with a new list on each onShow; friendAdapter reads this field directly, so it must
     * be set before the adapter is first queried.
     */
    List<FriendInfo> friends;
    private View rootView;
    private ListView msgList;
    private TextView orderTipView;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_notify, container, false);
        orderTipView = (TextView) rootView.findViewById(R.id.tv_has_order);
        orderTipView.setOnClickListener(this);
        ((ImageView) rootView.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        // The preference key is the current user's id as a string, so id 42 reads key "42"; an
        // empty or missing value hides the tip.
        String orderString = PreferenceUtil.getInstance().getString(HostInterfaceManager
                .getHostApplicationItf().get_me().getId() + "", "");
        if (!TextUtils.isEmpty(orderString)) {
            // The stored string is parsed as JSON into an OrderStateNotify, and only its order
            // text is shown.
            OrderStateNotify orderNotify = JsonUtils.jsonToBean(orderString,
                    OrderStateNotify.class);
            orderTipView.setVisibility(View.VISIBLE);
            orderTipView.setText(orderNotify.getOrderTxt());
        } else {
            orderTipView.setVisibility(View.GONE);
        }
        // tmp is also passed to buildNotifyText, so message sender names are looked up in the full
        // friend list, not just the filtered one.
        List<FriendInfo> tmp = HostInterfaceManager.getHostApplicationItf().get_friendList();
        friends = new ArrayList<>();
        for(FriendInfo li : tmp)
        {
            // Keeps a friend only when the low six bits of its flag equal 30: flag 94 (0x5E) gives
            // 94 & 0x3F = 30 and is kept, while flag 31 gives 31 and is not.
            if((li.getFriend_flag() & 0x3F) == 30)
                friends.add(li);
        }

        newFriendList = (ListView) rootView.findViewById(R.id.lv_master_notify_newfriend);
        // Attached after friends is rebuilt, so getCount sees the list built by this show.
        newFriendList.setAdapter(friendAdapter);

        String msgNotify = PreferenceUtil.getInstance().getString("msgNotify", "");
        String[] notifyTextList = null;
        if (!TextUtils.isEmpty(msgNotify)) {
            // Drops the last character before splitting, so "A;B;" becomes "A;B" and then ["A",
            // "B"]; each stored entry is expected to end with ';'.
            notifyTextList = msgNotify.substring(0, msgNotify.length() - 1).split(";");
        }
        msgList = (ListView) rootView.findViewById(R.id.lv_new_msg);
        if (notifyTextList != null) {
            // Indexed like notifyTextList; a slot stays null when its entry is empty or
            // buildNotifyText cannot resolve it.
            String[] showTextList = new String[notifyTextList.length];
            List<String> dataList = new ArrayList<>();
            // raw notify entries in the same order as the shown items
            List<String> shownNotifyList = new ArrayList<>();
            for (int i = 0; i < notifyTextList.length; i++) {
                if (!TextUtils.isEmpty(notifyTextList[i])) {
                    String text = buildNotifyText(tmp, notifyTextList[i]);
                    showTextList[i] = text;
                }
            }

            // Compacts the results so that dataList and shownNotifyList stay in step. With entries
            // [A, B, C] where B yields null, dataList is [textA, textC] and shownNotifyList is [A,
            // C], so a tap on row 1 opens C.
            for (int i = 0; i < showTextList.length; i++) {
                if (!TextUtils.isEmpty(showTextList[i])) {
                    dataList.add(showTextList[i]);
                    shownNotifyList.add(notifyTextList[i]);
                }
            }
            BaseListAdapter msgListAdapter = new BaseListAdapter(getOwner(),
                    dataList, R.layout.item_new_msg) {
                @Override
                public void convert(ViewHolder holder, Object t) {
                    setMessage(holder, (String) t);
                }

                public void setMessage(ViewHolder holder, String item) {
                    if (!TextUtils.isEmpty(item)) {
                        holder.setText(R.id.tv_new_msg, item);
                    }
                }
            };
            msgList.setAdapter(msgListAdapter);
            msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (TextUtils.isEmpty(shownNotifyList.get(i))) {
                        FragmentSwitcher.getInstance().chgFragment("back");
                    } else {
                        String str = shownNotifyList.get(i);
                        try {
                            // Parses the raw entry again to get the sender id; bad JSON or a
                            // non-numeric id is caught and only logged, so the screen does not
                            // change.
                            MsgNotify msgNotify = JsonUtils
                                    .jsonToBean(str, MsgNotify.class);
                            // The sender id is stored as a Long under "curfriend" before the
                            // switch to MasterHistoryFragment.
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put
                                    ("curfriend", Long.valueOf(msgNotify.getSenderUID()));
                            FragmentSwitcher.getInstance().chgFragment
                                    (MasterHistoryFragment.class.getName());
                        } catch (Exception e) {
                            Log.e("sub", "e.=" + e.toString());
                        }
                    }
                }
            });
        } else {
            // With no stored notices the list has no adapter, so its count is 0 when onDestroyView
            // checks it.
            msgList.setAdapter(null);
        }
    }

    /**
     * Turns one JSON message notice into display text, or returns null when the notice does not
     * apply. It matches only when some friend's id equals the sender id and the receiver id equals
     * the current user's id. The name used is a non-empty alias if there is one, else a non-null
     * user name, else the phone number, placed between the receiver and rev_msg strings. Any
     * exception, such as bad JSON or a non-numeric sender id, is swallowed and also yields null,
     * which the caller treats as "do not show".
     */
    private String buildNotifyText(List<FriendInfo> friendList, String infoStr) {
        try {
            String text = "";
            MsgNotify msgNotify = JsonUtils.jsonToBean(infoStr, MsgNotify.class);
            String myuid = String.valueOf(HostInterfaceManager.getHostApplicationItf()
                    .get_me().getId());
            for (FriendInfo f : friendList) {
                // The sender id is parsed again for each friend in the loop; revUID is compared as
                // a string with the current user's id.
                if (f.getFriend_id() == Long.valueOf(msgNotify.getSenderUID()).longValue() && myuid.equals
                        (msgNotify.getRevUID())) {
                    String sendName;
                    if (!TextUtils.isEmpty(f.getFriend_alias_name())) {
                        sendName = f.getFriend_alias_name();
                    } else if (f.getUser_name() != null) {
                        sendName = f.getUser_name();
                    } else {
                        sendName = f.getUser_tel();
                    }
                    text = StringResolver.getString(R.string.receiver) + sendName +
                            StringResolver.getString(R.string.rev_msg);
                    return text;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        // Sets "needShowTip" to true if either list still has rows or the order tip is visible,
        // and to false otherwise.
        if (newFriendList.getCount() > 0 || msgList.getCount() > 0 || orderTipView
                .getVisibility() == View.VISIBLE) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needShowTip", true);
        } else {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needShowTip", false);
        }
        super.onDestroyView();
    }

    @Override
    public String getRealName() {
        return "Notify";
    }

    /**
     * Adapter for the pending friend rows. It reads the friends field live, so a removal made in
     * the pass callback shows after notifyDataSetChanged.
     */
    BaseAdapter friendAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int i, View arg1, ViewGroup arg2) {
            // Reuses the recycled row when one is given; a new row is inflated only when it is
            // null.
            if (arg1 == null)
                arg1 = ((LayoutInflater) getOwner().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.item_newfriend, null);
            final FriendInfo friend = friends.get(i);

            ImageView userType = (ImageView) arg1.findViewById(R.id.iv_newfriend_type);
            // User type 4 gets the phone picture; every other type gets the home picture.
            if (friend.getUser_type() == 4) {
                userType.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_phone));
            } else {
                userType.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_home));
            }
            CircleImageView photo = (CircleImageView) arg1.findViewById(R.id.civ_newfriend_photo);
            AvatarLoader.load(photo, friend);
            TextView name = (TextView) arg1.findViewById(R.id.tv_friend_name);
            // Name choice here is the alias if it is non-null (an empty alias is shown as is),
            // else the user name, else the not_remark string.
            if (friend.getFriend_alias_name() != null)
                name.setText(friend.getFriend_alias_name());
            else if (null == friend.getUser_name()) {
                name.setText(StringResolver.getString(R.string.not_remark));
            } else {
                name.setText(friend.getUser_name());
            }

            TextView num = (TextView) arg1.findViewById(R.id.tv_friend_phone);
            num.setText(friend.getUser_tel());

            TextView tv_manual = (TextView) arg1.findViewById(R.id.tv_newfriend_manual);
            // The manual label, the option icon and the reject button are always hidden; only the
            // pass button is active.
            tv_manual.setVisibility(View.GONE);

            TextView pass = (TextView) arg1.findViewById(R.id.tv_newfriend_pass);
            TextView noPass = (TextView) arg1.findViewById(R.id.tv_newfriend_nopass);

            ImageView ivopt = (ImageView) arg1.findViewById(R.id.iv_newfriend_opt);
            ivopt.setVisibility(View.GONE);
            pass.setText(StringResolver.getString(R.string.pass));
            pass.setVisibility(View.VISIBLE);
            pass.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The success callback checks isFinished, so a reply that arrives after the
                    // fragment has finished neither toasts nor touches the list.
                    ResultCallback rc = new ResultCallback() {
                        public void processMessage(String message) {
                            if (!isFinished()) {
                                HostInterfaceManager.getHostApplicationItf().toast(StringResolver
                                        .getString(R.string
                                                .has_passed));
                                // Removes this friend by reference from friends and redraws;
                                // friends is a separate list from the host's, so the host's list
                                // is not touched by this removal.
                                friends.remove(friend);
                                friendAdapter.notifyDataSetChanged();
                            }
                        }

                        public void onError(int error) {
                            // On error the row stays, and the error code is shown in parentheses
                            // after the ensure_error text, for example "(5)".
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString
                                            (R.string.ensure_error)
                                    + "(" + error + ")");
                        }
                    };
                    HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R
                            .string.ensure_connection_people));

                    // The request sends only the alias and the friend id, under the "relationinfo"
                    // key.
                    RelationInfo relation = new RelationInfo();
                    relation.setFriend_alias_name(friend.getFriend_alias_name());
                    relation.setFriend_id(friend.getFriend_id());
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/addfriend",
                            "relationinfo", relation, rc);
                }
            });
            noPass.setVisibility(View.GONE);
            return arg1;
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_has_order:
                // Users of category 3 or 4 open WorkOrderFragment; every other category opens
                // MyOrderFragment.
                if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 3
                        || HostInterfaceManager.getHostApplicationItf().get_me()
                        .getUser_category() == 4) {
                    FragmentSwitcher.getInstance().chgFragment(WorkOrderFragment.class.getName());
                } else {
                    FragmentSwitcher.getInstance().chgFragment(MyOrderFragment.class.getName());
                }
                break;

        }
    }
}
