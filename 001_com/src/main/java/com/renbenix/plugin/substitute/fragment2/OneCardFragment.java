/*
 * Shows a card page for one contact passed as a JSON list under the "contact" argument. The list
 * is decoded and the first entry's name is shown: its alias if set, else its user name, else the
 * not_remark string. The list then goes to a ContactPagerAdapter bound to the view at position 0.
 * The back button and goBack both send "back" to FragmentSwitcher. sendImage keeps its PhotoPicker
 * in a field so onActivityResult can pass picker results to that same instance.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugin.substitute.adapter.ContactPagerAdapter;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.helper.PhotoPicker;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.util.List;

/**
 * 一卡通页面
 *
 */


public class OneCardFragment extends  BaseFragment implements View.OnClickListener
{
    private ImageView backImage; // 返回按钮
    private TextView nameText; // 用户名字

    /**
     * Created only when friends has at least one entry, so onDestroyView checks it for null before
     * dismissing its sheets.
     */
    private ContactPagerAdapter friendAdapter;

    /**
     * Decoded from the "contact" argument; stays null when there are no arguments, or the string
     * is empty or the literal "[]".
     */
    protected List<FriendInfo> friends;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_one_card, null);
        backImage= (ImageView) view.findViewById(R.id.iv_one_card_back);
        nameText= (TextView) view.findViewById(R.id.tv_one_card_name);
        Bundle bundle=getArguments();
        if(bundle!=null)
        {
            String json = bundle.getString("contact", "-1");
            // Skips decoding for an empty string and for an empty JSON array written as "[]".
            if (!TextUtils.isEmpty(json) && !json.equals("[]")) {
                friends = JsonUtils.jsonToList(json, new TypeToken<List<FriendInfo>>() {
                }.getType());
                // Name fallback example: alias "" and user name "Li" shows "Li"; alias "" and user
                // name null shows the not_remark string.
                if (!TextUtils.isEmpty(friends.get(0).getFriend_alias_name())) {
                    nameText.setText(friends.get(0).getFriend_alias_name());
                } else {
                    if (friends.get(0).getUser_name() == null) {
                        nameText.setText(StringResolver.getString(R.string.not_remark));
                    } else {
                        nameText.setText(friends.get(0).getUser_name());
                    }
                }
            }

        }
        // friends is still null here when decoding was skipped, so the adapter is built only after
        // a successful decode with entries.
        if (friends != null && friends.size() > 0) {
            friendAdapter = new ContactPagerAdapter(this);
            friendAdapter.setFriends(friends);
            friendAdapter.bindItem(view, 0);
        }
        //返回按键
        backImage.setOnClickListener(this);
        return view;
    }

    @Override
    public String getRealName() {
        return "FriendInfo";
    }

    private PhotoPicker imageSender;

    public void sendImage(String image) {

        // Each call replaces the previous picker, and only the latest one receives activity
        // results.
        imageSender = new PhotoPicker(getOwner(), null);
        imageSender.setImagePath(image);
        imageSender.showDialog(StringResolver.getString(R.string.send_image));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before sendImage has run are dropped, because no picker exists yet.
        if (imageSender != null) {
            imageSender.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_one_card_back: //返回
                FragmentSwitcher.getInstance().chgFragment("back");
                break;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (friendAdapter != null)
            friendAdapter.dismissSheets();
    }
    /**
     * Dismisses the shared loading dialog first, then asks FragmentSwitcher to go back.
     */
    public void goBack()
    {
        LoadingDialog.dismiss();
        FragmentSwitcher.getInstance().chgFragment("back");
    }
}
