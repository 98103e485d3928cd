package com.obtenix.qmsdk.listener;

/**
 * Result of QMCoreApi.addFriend.
 */
public class FriendListener {

    public interface addFriendListener {
        void addFriendSuc();

        void addFriendFail();
    }
}
