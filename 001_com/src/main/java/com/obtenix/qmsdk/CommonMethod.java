/*
 * Keeps one process-wide store for the contact list, a set of friend ids waiting to be marked
 * offline, the selected friend, the current user and a shared key-value map, reached through a
 * static instance that createInst makes. userListLock guards the contact list and offlineLock
 * guards the offline set; readers get clones, while the update methods change the stored
 * FriendInfo objects in place. When an update changes a contact, the "contactview" entry of the
 * global map is asked to redraw through changeListOnly, but only if that entry implements
 * ContactListUIItf. The selected friend and the current user are saved through PreferenceUtil and
 * read back from it lazily.
 */
package com.obtenix.qmsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.common.IceServer;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.util.Converter;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.Tea;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommonMethod {
    /**
     * Set by the first createInst call; getInst returns null until that call has run.
     */
    private static CommonMethod inst = null;
    /**
     * Static, so each construction replaces it for the whole process; setOfflineTimer needs it to
     * reach the main looper.
     */
    private static Context context;
    /**
     * Holds the stored entries that addFriend, deleteFriend and the merge methods change in place;
     * every access goes through userListLock.
     */
    private List<FriendInfo> userListResult = new ArrayList<>();
    private Lock userListLock = new ReentrantLock();
    /**
     * Friend ids as decimal strings, waiting for the next offline timer pass; every access goes
     * through offlineLock.
     */
    private Set<String> offlineList = new HashSet<>();
    private Lock offlineLock = new ReentrantLock();
    /**
     * Cache for getSelFriend; null means the friend has not yet been read from preferences.
     */
    private FriendInfo selFriend = null;

    public CommonMethod(Context context) {
        CommonMethod.context = context;
    }

    /**
     * Once an instance exists, later calls return it and ignore the context they pass.
     */
    public static CommonMethod createInst(Context context) {
        if (inst == null) {
            inst = new CommonMethod(context);
        }

        return inst;
    }

    public static CommonMethod getInst() {
        return inst;
    }



    /**
     * Copies the given entries themselves, not clones, into the list and saves the whole list as
     * one string while still holding the lock; a null list changes nothing, and an empty list
     * clears the stored list.
     */
    public void setFriendList(List<FriendInfo> list) {
        if (list != null) {
            userListLock.lock();
            try {
                userListResult.clear();
                for (FriendInfo ui : list) {
                    userListResult.add(ui);
                }

                PreferenceUtil.getInstance().setFriendlst(Converter.ContactList2String(userListResult));
            } finally {
                userListLock.unlock();
            }
        }
    }

    public void addLog(String log) {
        Log.w("main", log);
    }

    /**
     * Each entry is cloned under the lock, so callers can walk or change the result without
     * holding userListLock.
     */
    public List<FriendInfo> getUserListResultClone() {
        List<FriendInfo> listClone = new ArrayList<>();
        userListLock.lock();
        try {
            for (FriendInfo ui : userListResult) {
                listClone.add(ui.clone());
            }
        } finally {
            userListLock.unlock();
        }
        return listClone;
    }

    public FriendInfo getSelFriend() {
        // If preferences also return null, the cache stays null and every later call tries the
        // read again.
        if (selFriend == null) {
            selFriend = PreferenceUtil.getInstance().getSelFriend();
        }
        return selFriend;
    }

    public void setSelFriend(FriendInfo selFriend) {
        // Saves first and caches second; a null friend is also passed to saveSelFriend.
        PreferenceUtil.getInstance().saveSelFriend(selFriend);
        this.selFriend = selFriend;
    }

    /**
     * Returns a clone of the first entry whose id matches, or null; the finally block releases the
     * lock even on the early return.
     */
    public FriendInfo getFriendById(long fid) {
        userListLock.lock();
        try {
            for (FriendInfo friendinfo : userListResult) {
                if (friendinfo.getFriend_id() == fid) {
                    return friendinfo.clone();
                }
            }
        } finally {
            userListLock.unlock();
        }
        return null;
    }

    /**
     * Works as an upsert by friend id: a match takes the new alias, flag and client version in
     * place, and no match stores fi itself, not a copy. Topics are kept only when the incoming
     * flag is exactly 10 or 11; for example, flag 11 copies both topics and flag 50 clears both.
     * No redraw is asked for here.
     */
    public void addFriend(FriendInfo fi) {
        userListLock.lock();
        boolean existflag = false;
        try {
            for (FriendInfo friendinfo : userListResult) {
                if (friendinfo.getFriend_id() == fi.getFriend_id()) {

                    friendinfo.setFriend_alias_name(fi.getFriend_alias_name());

                    if (fi.getFriend_flag() == 11 || fi.getFriend_flag() == 10) {
                        friendinfo.setTopic_tome(fi.getTopic_tome());
                        friendinfo.setTopic_aboutme(fi.getTopic_aboutme());
                    } else {
                        friendinfo.setTopic_aboutme(null);
                        friendinfo.setTopic_tome(null);
                    }

                    friendinfo.setFriend_flag(fi.getFriend_flag());
                    friendinfo.setClient_version(fi.getClient_version());
                    existflag = true;
                    break;

                }
            }
            if (existflag == false) {
                userListResult.add(fi);
            }
        } finally {
            userListLock.unlock();
        }
    }

    /**
     * The entry is not removed but flagged 50, so it still shows up in clones and in
     * getFriendById; an unknown id changes nothing.
     */
    public void deleteFriend(long fid) {
        userListLock.lock();
        try {
            for (FriendInfo friendinfo : userListResult) {
                if (friendinfo.getFriend_id() == fid) {

                    friendinfo.setFriend_flag(50);
                    break;

                }
            }
        } finally {
            userListLock.unlock();
        }

    }


    public void removeOffline(long fId) {
        offlineLock.lock();
        try {
            // The id is turned into its decimal string, for example 42 to "42", so it matches
            // strings added by addOfflineList.
            offlineList.remove("" + fId);
        } finally {
            offlineLock.unlock();
        }
    }

    /**
     * Each id must parse as a long, because the timer pass runs Long.parseLong on every entry.
     */
    public void addOfflineList(String fid) {
        offlineLock.lock();
        try {
            offlineList.add(fid);
        } finally {
            offlineLock.unlock();
        }
    }

    /**
     * Merges the given entry into the stored entry with the same id and returns true whenever that
     * id exists, even if nothing changed, and false otherwise. Only changes to flag, alias, dev
     * status or online state set haschange, so a topic change alone does not trigger a redraw.
     */
    public boolean modifyFriendInfoByid(FriendInfo mfriendInfo) {
        userListLock.lock();
        try {
            for (FriendInfo friendInfo : userListResult) {

                if (friendInfo.getFriend_id() == mfriendInfo.getFriend_id()) {
                    boolean haschange = false;

                    if (mfriendInfo.getFriend_flag() != 0 && mfriendInfo.getFriend_flag() != 0) {

                        friendInfo.setFriend_flag(mfriendInfo.getFriend_flag());

                        // The flag is masked with 0x3f before the test, so high bits are ignored;
                        // for example, 0x4B gives 11 and keeps the topics. When topics are
                        // cleared, they are also cleared on the caller's object.
                        if ((mfriendInfo.getFriend_flag() & 0x3f) != 11 && (mfriendInfo.getFriend_flag() & 0x3f) != 10) {
                            friendInfo.setTopic_aboutme(null);
                            friendInfo.setTopic_tome(null);
                            mfriendInfo.setTopic_tome(null);
                            mfriendInfo.setTopic_aboutme(null);
                        }
                        haschange = true;
                    }

                    if (mfriendInfo.getFriend_alias_name() != null) {
                        friendInfo.setFriend_alias_name(mfriendInfo.getFriend_alias_name());
                        haschange = true;
                    }

                    // A topic is replaced only when both sides are non-null and differ; a null
                    // stored topic is never filled in here.
                    if (mfriendInfo.getTopic_aboutme() != null && friendInfo.getTopic_aboutme() != null
                            && !friendInfo.getTopic_aboutme().equals(mfriendInfo.getTopic_aboutme())) {
                        Log.i("mqtt", "mfriendInfo.getTopic_aboutme():" + mfriendInfo.getTopic_aboutme());
                        Log.i("mqtt", "friendInfo.getTopic_aboutme():" + friendInfo.getTopic_aboutme());
                        friendInfo.setTopic_aboutme(mfriendInfo.getTopic_aboutme());
                    }

                    if (mfriendInfo.getTopic_tome() != null && friendInfo.getTopic_tome() != null
                            && !friendInfo.getTopic_tome().equals(mfriendInfo.getTopic_tome())) {
                        Log.i("mqtt", "mfriendInfo.getTopic_tome():" + mfriendInfo.getTopic_tome());
                        Log.i("mqtt", "friendInfo.getTopic_tome():" + friendInfo.getTopic_tome());
                        friendInfo.setTopic_tome(mfriendInfo.getTopic_tome());
                    }

                    // A null stored status takes any non-null incoming value, and a non-null
                    // stored status becomes null only when the incoming status is null; a
                    // different non-null value leaves the stored status as it is.
                    if (friendInfo.getDev_status() == null) {
                        if (mfriendInfo.getDev_status() != null) {
                            friendInfo.setDev_status(mfriendInfo.getDev_status());
                            haschange = true;
                        }
                    } else {
                        if (mfriendInfo.getDev_status() == null) {
                            friendInfo.setDev_status(mfriendInfo.getDev_status());
                            haschange = true;
                        }
                    }

                    // Stored 1 moves to 2 only on an incoming 2, and any other stored value moves
                    // to 1 only on an incoming 1; for example, stored 0 with incoming 2 stays 0.
                    if (friendInfo.getUser_online() == 1) {
                        if (mfriendInfo.getUser_online() == 2) {
                            friendInfo.setUser_online(2);
                            haschange = true;
                        }
                    } else {
                        if (mfriendInfo.getUser_online() == 1) {
                            friendInfo.setUser_online(1);
                            haschange = true;
                        }
                    }

                    if (haschange) {
                        // The redraw is called while userListLock is still held.
                        if (getGlobalMap().get("contactview") != null && getGlobalMap().get("contactview") instanceof ContactListUIItf) {
                            ContactListUIItf contactView = (ContactListUIItf) getGlobalMap().get("contactview");
                            contactView.changeListOnly();
                        }
                    }
                    return true;
                }
            }
        } finally {
            userListLock.unlock();
        }
        return false;
    }


    private UserInfo user_Me = null;

    /**
     * Process-wide registry; because it is a ConcurrentHashMap, a null key or value throws.
     */
    private Map<String, Object> global_varsMap = new ConcurrentHashMap<>();


    public Map<String, Object> getGlobalMap() {
        return global_varsMap;
    }

    /**
     * Sets user_online to 1 on every entry and asks for no redraw.
     */
    public void setAllContactOffline() {
        userListLock.lock();
        try {
            for (int k = 0; k < userListResult.size(); k++) {
                FriendInfo t_friend = userListResult.get(k);
                t_friend.setUser_online(1);
            }
        } finally {
            userListLock.unlock();
        }
    }

    /**
     * Created on the first setOfflineTimer call and bound to the main looper, so the drain pass
     * runs on the main thread.
     */
    private Handler offlinetimer;
    /**
     * Holds the what value of the latest scheduled message; it stays -1 until the handler exists.
     */
    int offlineTimercount = -1;

    // Only the most recently scheduled message marks pending contacts offline
    public void setOfflineTimer(int timer) {
        if (offlinetimer == null) {
            offlineTimercount = 0;
            offlinetimer = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Calls at t=0 and t=1000, each with 5000 ms, post what 1 and 2; the first
                    // message finds the count at 2 and does nothing, and the second runs at
                    // t=6000.
                    if (msg.what == offlineTimercount) {
                        List<String> pending;
                        offlineLock.lock();
                        try {
                            pending = new ArrayList<>(offlineList);
                            // The set is emptied for each pass; later offline contacts must be
                            // added again.
                            offlineList.clear();
                        } finally {
                            offlineLock.unlock();
                        }
                        // The set was copied and released before userListLock is taken, so the two
                        // locks are never held together.
                        if (pending.size() > 0) {
                            userListLock.lock();
                            try {
                                Iterator<String> it = pending.iterator();
                                while (it.hasNext()) {
                                    String str = it.next();
                                    for (FriendInfo friendInfo : userListResult) {
                                        // An id that is not a decimal long throws
                                        // NumberFormatException here on the main thread.
                                        if (friendInfo.getFriend_id() == Long.parseLong(str)) {
                                            friendInfo.setUser_online(1);
                                        }
                                    }
                                }
                            } finally {
                                userListLock.unlock();
                            }
                        }
                        // The redraw is asked for even when no ids were pending.
                        if (getGlobalMap().get("contactview") != null && getGlobalMap().get("contactview") instanceof ContactListUIItf) {
                            ContactListUIItf contactView = (ContactListUIItf) getGlobalMap().get("contactview");
                            contactView.changeListOnly();
                        }
                    }
                }
            };
        }
        // Raising the count before sending makes this new message the only one that passes the
        // check in handleMessage.
        offlineTimercount++;

        offlinetimer.sendEmptyMessageDelayed(offlineTimercount, timer);

    }

    Handler global_message ;

    public void setGlobal_message(Handler global_message) {
        this.global_message = global_message;
    }

    public Handler getGlobal_message() {
        return this.global_message;
    }

    public void setUserMe(UserInfo u) {

        // saveUserMe runs before the ICE list is rebuilt; the user kept in memory gets new
        // IceServer objects with the same URI and with username and password passed through
        // Tea.encrypt.
        PreferenceUtil.getInstance().saveUserMe(u);

        if (u != null) {
            FriendInfo finfo = new FriendInfo();
            finfo.setFriend_id(u.getId());
            finfo.setUser_photo(u.getUser_photo());
            finfo.setUser_online(u.getUser_online());
            LinkedList<IceServer> iceServers = u.getIceServers();

            LinkedList<IceServer> tmp_icelst = new LinkedList<>();
            for (IceServer ice : iceServers) {
                tmp_icelst.add(new IceServer(ice.getUri(), Tea.encrypt(ice.getUsername()), Tea.encrypt(ice.password)));

            }
            u.setIceServers(tmp_icelst);
        }
        this.user_Me = u;

    }

    /**
     * On the first call, the user is read from preferences and its ICE credentials are rebuilt
     * with Tea.encrypt, as in setUserMe; later calls return the cached object unchanged.
     */
    public UserInfo getUserMe() {

        if(user_Me == null)
        {
            user_Me = PreferenceUtil.getInstance().getUserMe();
            if (user_Me != null) {
                FriendInfo finfo = new FriendInfo();
                finfo.setFriend_id(user_Me.getId());
                finfo.setUser_photo(user_Me.getUser_photo());
                finfo.setUser_online(user_Me.getUser_online());
                LinkedList<IceServer> iceServers = user_Me.getIceServers();

                LinkedList<IceServer> tmp_icelst = new LinkedList<>();
                for (IceServer ice : iceServers) {
                    tmp_icelst.add(new IceServer(ice.getUri(), Tea.encrypt(ice.getUsername()), Tea.encrypt(ice.password)));

                }
                user_Me.setIceServers(tmp_icelst);
            }
        }
        return user_Me;

    }


}
