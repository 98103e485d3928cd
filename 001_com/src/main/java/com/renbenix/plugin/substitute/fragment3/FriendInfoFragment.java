package com.renbenix.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

/**
 * 设备首页的铃声图标（iv_subcontact_ring，显示 pic_ring / pic_mute）打开的页面：开关来电铃声
 * "callringring"。返回首页时 onShow 的 refreshRingAndName 按新值换图标。
 */
public class FriendInfoFragment extends com.renbenix.plugin.substitute.fragment.FriendInfoFragment {

    private TextView tvRing;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mute, container, false);
        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        };
        V.f(rootView, R.id.iv_back).setOnClickListener(backClickListener);
        V.f(rootView, R.id.tv_back).setOnClickListener(backClickListener);
        tvRing = V.f(rootView, R.id.tv_mute_ring);
        showRing();
        tvRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().setBoolean("callringring", !PreferenceUtil.getInstance().getCallringring());
                showRing();
            }
        });
        return rootView;
    }

    private void showRing() {
        tvRing.setText(PreferenceUtil.getInstance().getCallringring() ? R.string.mute_ring_on : R.string.mute_ring_off);
    }

    @Override
    public String getRealName() {
        return "FriendInfo";
    }
}
