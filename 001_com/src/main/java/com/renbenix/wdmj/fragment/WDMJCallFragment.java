package com.renbenix.wdmj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.CallFragment;
import com.yyzzt.R;

import java.util.List;

/**
 * 健康版（"wdmj"）的通话界面：通话与 CallFragment 相同，画面旁多一个可收起的问诊聊天栏。
 * CallEventListener 等按 "wdmj" 选它，方法名是那边用的。
 */
public class WDMJCallFragment extends CallFragment {
    private View llChat, imgOpen, imgClose;

    public static WDMJCallFragment createInstance(FriendInfo info) {
        if (info == null || !isFree())
            return null;
        return register(new WDMJCallFragment(), info);
    }

    public static WDMJCallFragment createInstance(FriendInfo info, boolean callIn) {
        if (isJoin())
            return null;
        return join(new WDMJCallFragment(), info, callIn);
    }

    public static WDMJCallFragment getInstance() {
        return wdmj(CallFragment.getInstance());
    }

    public static WDMJCallFragment getInstance(long uid) {
        return wdmj(CallFragment.getInstance(uid));
    }

    public static WDMJCallFragment getInstance(String groupId) {
        return wdmj(CallFragment.getInstance(groupId));
    }

    private static WDMJCallFragment wdmj(CallFragment f) {
        return f instanceof WDMJCallFragment ? (WDMJCallFragment) f : null;
    }

    public void setIsCallOut(boolean isCallOut) {
        setCallOut(isCallOut);
    }

    public void getInvite(String id, List<FriendInfo> list) {
        acceptOtherPeer(id, list);
    }

    public void getAccept(String id) {
        onOtherPersonAnswered(id);
    }

    public void getBye(String id) {
        onCallEnded(id);
    }

    public void getBusy(String notification) {
        onCallNotification(notification);
    }

    public void getConnected(FriendInfo info) {
        onCallConnected(info);
    }

    /**
     * 医生回复（通知 13）后刷新聊天记录。记录要按发消息时拿到的 questionId 取
     * (InterfaceMethodManager.getTextList)，而本仓库还没有发消息的入口，所以这里暂时什么也不做。
     */
    public void getHistoryText() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_online_consultation;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(inflater, container, savedInstanceState);
        llChat = V.f(view, R.id.ll_chat);
        imgOpen = V.f(view, R.id.img_open);
        imgClose = V.f(view, R.id.img_close);
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收起/展开聊天栏，两个按钮只显示一个
                boolean open = v.getId() == R.id.img_open;
                llChat.setVisibility(open ? View.VISIBLE : View.GONE);
                imgOpen.setVisibility(open ? View.GONE : View.VISIBLE);
                imgClose.setVisibility(open ? View.VISIBLE : View.GONE);
            }
        };
        imgOpen.setOnClickListener(toggle);
        imgClose.setOnClickListener(toggle);
        return view;
    }
}
