/*
 * Lets the user rename a friend's alias, sending the change through C2CMethod rather than as a
 * server command. The FriendInfo is assembled from the fragment arguments instead of being fetched
 * from the host, and it pre-fills the edit box. saveUserName trims the input and rejects a blank
 * name with a toast. Otherwise it sends a friend-management notification holding the updated
 * FriendInfo to the id stored under "curfriend". Navigation back and dialog dismissal happen right
 * after sending, without waiting for any reply.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

public class ModifySubFriendNameFragment extends com.renbenix.plugin.substitute.fragment.ModifyMyNameFragment {


    FriendInfo friendInfo;
    long curFriendId;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modifymyname, container, false);
        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        TextView tvSave = (TextView) CommonUtils.findViewById(view, R.id.tv_modifyname_save);
        tvSave.setOnClickListener(this);
        nameEdit = (EditText) CommonUtils.findViewById(view, R.id.et_modifyname_newname);
        curFriendId = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        friendInfo = new FriendInfo();
        // The arguments must be set with these keys. A missing long or int comes back as 0, and a
        // missing alias comes back as null.
        friendInfo.setFriend_alias_name(getArguments().getString("friend_alias_name"));
        friendInfo.setFriend_id(getArguments().getLong("friend_id"));
        friendInfo.setFriend_flag(getArguments().getInt("friend_flag"));
        nameEdit.setText(friendInfo.getFriend_alias_name());
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 0) {
                    CommonUtils.hideSoftInput();
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void saveUserName() {
        // Example: "  Ann " is saved as "Ann". "   " trims to empty, so it only shows the
        // new_name_cannot_null toast and leaves the screen open.
        String newName = nameEdit.getText().toString().trim();
        if (newName.isEmpty()) {
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.new_name_cannot_null));
        } else {
            // The target id is read again from the global map at save time and sent as its decimal
            // string, so 42 becomes "42". A missing entry fails the unboxing cast.
            long chooseFriend = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
            MngFriendNotification mngFriendNotification = new MngFriendNotification();
            friendInfo.setFriend_alias_name(newName);
            mngFriendNotification.setFriendInfo(friendInfo);
            mngFriendNotification.setNotify_type(1027);
            C2CMethod.send("" + chooseFriend, mngFriendNotification);

            FragmentSwitcher.getInstance().chgFragment("back");
            LoadingDialog.dismiss("");
        }
    }

    @Override
    public String getRealName() {
        return "ModSubFriendname";
    }
}
