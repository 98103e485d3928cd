package com.obtenix.qmsdk.listener;

import java.util.List;

/**
 * Call events keyed by the peer's topic (App.getCallBack).
 */
public interface VideoCallListener {
    void onInvite(String sessionId, List<String> accountid);

    void onAccept(String sessionId);

    void onBye(String sessionId);

    void onBusy(String sessionId);

    void connected(String sessionId);
}
