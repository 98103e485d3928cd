package com.obtenix.qmsdk.listener;

import com.renbenix.common.bean.FriendInfo;

import java.util.List;

/**
 * Call events keyed by the peer's user id (App.getXJBCallBack, set by QMCoreApi.registVideoListener).
 */
public interface XJBVideoCallListener {
    void onInvite(String sessionId, List<FriendInfo> userInfos);

    void onAccept(String sessionId);

    void onBye(String sessionId);

    void onBusy(String sessionId);

    void connected(FriendInfo userInfo);
}
