package com.renbenix.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

/**
 * 静音设置（设备首页绑定页的 btn_bind_yl 打开）：开关来电铃声 "callringring"，
 * 关掉后 CallFragment 来电不响铃。来电时 CallEventListener 会先把本页弹掉。
 */
public class MuteFragment extends BaseFragment {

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
        return "Mute";
    }
}
