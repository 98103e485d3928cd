package com.renbenix.plugin.substitute.fragment3;

/**
 * 设备首页的铃声图标（iv_subcontact_ring，显示 pic_ring / pic_mute）打开的页面：开关来电铃声
 * "callringring"。返回首页时 onShow 的 refreshRingAndName 按新值换图标。
 */
public class FriendInfoFragment extends MuteFragment {

    @Override
    public String getRealName() {
        return "FriendInfo";
    }
}
