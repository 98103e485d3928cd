/*
 * Builds the list of users who can be invited and shows it in a ListView. It reads the users the
 * host stored under "resultLst" in its global map, skipping the current user and the user held
 * under "curfriend". Each remaining user is matched against a friend list. Matched users keep
 * their FriendInfo, and unmatched ones get a new FriendInfo with flag 0. Rows whose relation state
 * is 10 or 20 show an invited label. Other rows get an invite button, which goes back, shows a
 * loading dialog and sends a MngFriendNotification.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

public class FriendInviteFragment extends BaseFragment {
    /**
     * Rows read by the adapter's getCount and getView. initView fills the list before it calls
     * setAdapter, so the first layout already sees every row.
     */
    List<FriendInfo> friends = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_master_invite_3, container, false);

        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button only asks the switcher to pop back and does not touch the
                // friends list.
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        // This unchecked cast relies on the host having put a List of UserInfo under "resultLst"
        // before this fragment is shown.
        List<UserInfo> resultLst = (List<UserInfo>)
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("resultLst");
        // Cleared so that a repeated initView on the same instance rebuilds the rows instead of
        // appending them after the old ones.
        friends.clear();
        for (UserInfo userInfo : resultLst) {
            if (userInfo.getId() == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
                continue;
            }
            // The global map must hold a Long under "curfriend" here, because it is unboxed for
            // every user in the loop.
            if (userInfo.getId() == ((Long)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend")).longValue()) {
                continue;
            }
            // A match means the user already has a FriendInfo with a relation flag, so that object
            // is reused as is rather than copied.
            FriendInfo f = findFriend(userInfo.getId());
            if (f == null) {
                // The new entry copies the user's fields, uses the user name as the alias and sets
                // flag 0. Flag 0 is neither 10 nor 20, so the row gets the invite button.
                FriendInfo friendItem = new FriendInfo();
                friendItem.setUser_photo(userInfo.getUser_photo());
                friendItem.setFriend_id(userInfo.getId());
                friendItem.setDevice_serial_num(userInfo.getDevice_serial_num());
                friendItem.setUser_name(userInfo.getUser_name());
                friendItem.setFriend_alias_name(userInfo.getUser_name());
                friendItem.setUser_online(userInfo.getUser_online());
                friendItem.setUser_tel(userInfo.getUser_tel());
                friendItem.setUser_type(userInfo.getUser_type());
                friendItem.setFriend_flag(0);
                // New and non-invited entries are inserted at index 0, so they come out in reverse
                // input order. For example, input A (new), B (flag 10), C (new) ends as C, A, B.
                friends.add(0, friendItem);
            } else {
                // friends with relation state 10 or 20 go to the end, the others to the front
                if (((f.getFriend_flag() & 0x3f) == 10) ||
                        ((f.getFriend_flag() & 0x3f) == 20)) {
                    friends.add(f);
                } else {
                    friends.add(0, f);
                }
            }
        }

        ListView listView = (ListView) view.findViewById(R.id.lv_master_inv3_list);
        // The adapter reads the friends field directly, so getCount and getView always reflect
        // that list. getItem and getItemId carry no data.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return friends.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every view below is reset on each call to avoid showing a
                // previous friend's state.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getOwner().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_newfriend, null);
                }
                final FriendInfo friend = friends.get(position);
                ImageView iv_newFriendType = (ImageView) convertView.findViewById(R.id.iv_newfriend_type);
                // User type 4 or 1 gets the phone picture, and every other type gets the home
                // picture.
                if (friend.getUser_type() == 4 ||
                        friend.getUser_type() == 1) {

                    iv_newFriendType.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_phone));
                }else {
                    iv_newFriendType.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_master_home));
                }
                CircleImageView civ_newfriend_photo = (CircleImageView) convertView.findViewById(R.id.civ_newfriend_photo);
                AvatarLoader.loadAvatar(civ_newfriend_photo,friend);

                TextView tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
                // A null user name shows the not_named string. An empty but non-null name is shown
                // as is.
                if (friend.getUser_name() == null)
                    tv_friend_name.setText(StringResolver.getString(R.string.not_named));
                else
                    tv_friend_name.setText(friend.getUser_name());

                TextView tv_friend_phone = (TextView) convertView.findViewById(R.id.tv_friend_phone);
                tv_friend_phone.setText(friend.getUser_tel());

                TextView tv_newfriend_manual = (TextView) convertView.findViewById(R.id.tv_newfriend_manual);
                // The manual label and the option icon are hidden on every row of this list.
                tv_newfriend_manual.setVisibility(View.GONE);

                TextView tv_newfriend_pass = (TextView) convertView.findViewById(R.id.tv_newfriend_pass);
                TextView tv_newfriend_nopass = (TextView) convertView.findViewById(R.id.tv_newfriend_nopass);
                ImageView iv_newfriend_opt = (ImageView) convertView.findViewById(R.id.iv_newfriend_opt);
                iv_newfriend_opt.setVisibility(View.GONE);
                // The mask keeps the low six bits of the flag. Both branches set the visibility of
                // both labels, because a recycled row may come from the other branch.
                if ((friend.getFriend_flag() & 0x3f) == 10 ||
                        (friend.getFriend_flag() & 0x3f) == 20) {
                    tv_newfriend_nopass.setText(StringResolver.getString(R.string.invited));
                    tv_newfriend_pass.setVisibility(View.GONE);
                    tv_newfriend_nopass.setVisibility(View.VISIBLE);
                } else {
                    tv_newfriend_pass.setText(StringResolver.getString(R.string.invite));
                    tv_newfriend_pass.setVisibility(View.VISIBLE);
                    tv_newfriend_pass.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "curfriend" is read again at click time, so the current value
                            // decides the recipient rather than the value seen when the list was
                            // built.
                            long dstuserid = (Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                            String tel = friend.getUser_tel();
                            String name = friend.getUser_name();
                            if (!TextUtils.isEmpty(name)) {
                                tel += "(" + name + ")";
                            }
                            // The fragment is popped before the loading dialog is shown and the
                            // request is sent.
                            FragmentSwitcher.getInstance().chgFragment("back");
                            LoadingDialog.show("");
                            MngFriendNotification msg = new MngFriendNotification();
                            // The notification carries the whole FriendInfo of the clicked row,
                            // with notify type 1025.
                            msg.setFriendInfo(friend);
                            msg.setNotify_type(1025);
                            // inviting for oneself goes to the server, otherwise to the current friend
                            if (dstuserid == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
                                C2SMethod.requestAddFriend(msg);
                            } else {
                                // The id is turned into its decimal string for the peer address,
                                // so 42 becomes "42".
                                C2CMethod.send("" + dstuserid, msg);
                            }
                        }
                    });
                    tv_newfriend_nopass.setVisibility(View.GONE);
                }

                return convertView;
            }
        });
        return view;
    }

    /**
     * The source list depends on start mode. The "substitute.master" and "obtenix.phone" modes
     * read "getfriendlst" from the global map, and other modes use the host's friend list. The
     * method does a linear search and returns the first id match, or null if the list is null or
     * has no match.
     */
    private FriendInfo findFriend(long Friend_id) {
        List<FriendInfo> friendList;
        if(PluginCommon.start_mode.equals("substitute.master") || PluginCommon.start_mode.equals("obtenix.phone"))
            friendList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("getfriendlst");
        else
            friendList = HostInterfaceManager.getHostApplicationItf().get_friendList();
        if (friendList != null) {
            for (FriendInfo f : friendList) {
                if (f.getFriend_id() == Friend_id) {
                    return f;
                }
            }
        }
        return null;
    }


    @Override
    public String getRealName() {
        // This fixed name is the value this fragment reports as its real name.
        return "Invite3";
    }
}
