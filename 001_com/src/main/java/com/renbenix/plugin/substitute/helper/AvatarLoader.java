package com.renbenix.plugin.substitute.helper;

import android.text.TextUtils;
import android.widget.ImageView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.squareup.picasso.Picasso;
import com.yyzzt.R;

/**
 * Shows a user's or friend's photo (user_photo on the image server of the logged-in user), or the
 * default photo when there is none or it cannot be loaded.
 */
public class AvatarLoader {

    public static void load(ImageView view, FriendInfo user) {
        if (user == null || TextUtils.isEmpty(user.getUser_photo())) {
            view.setImageResource(R.drawable.pic_default_photo);
            return;
        }
        String url = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip()
                + user.getUser_photo();
        Picasso.with(view.getContext()).load(url).placeholder(R.drawable.pic_default_photo)
                .error(R.drawable.pic_default_photo).into(view);
    }

    public static void loadAvatar(ImageView view, FriendInfo user) {
        load(view, user);
    }

    /** The large photo at the top of a friend's history page. */
    public static void loadHeadImage(ImageView view, FriendInfo friend) {
        load(view, friend);
    }
}
