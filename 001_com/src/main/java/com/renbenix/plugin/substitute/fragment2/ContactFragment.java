/*
 * Builds the plugin's contact screen. Friends appear as swipeable cards in a ViewPager or as a
 * list, and the chosen mode is saved in the ContactShowMode preferences. onShow starts the refresh
 * through refreshMystatus. That method uploads the location, then either marks all friends offline
 * and rebuilds from the host's cached list, or asks the server for the friend list, sometimes
 * first fetching experience contacts through a chain of callbacks. Each path refills the shared
 * friends list, hands it to ContactPagerAdapter and updates the new-message badge. A More popup
 * toggles the mode, adds contacts, calls an agency service or opens a shop or work-order screen,
 * and state shared with other screens passes through the host's global map.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.CheckNotification;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ContactPagerAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.LocationHelper;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.helper.PhotoPicker;
import com.renbenix.plugin.substitute.entity.MsgNotify;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragment.NotifyFragment;
import com.renbenix.plugin.substitute.fragment3.ShopFragment2;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.PagerContainer;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The fragment is put in the host's global map under "contactview" in initView and removed again
 * in onDestroy. While it is registered, other code can reach it there through ContactListUIItf.
 */
public class ContactFragment extends BaseFragment implements View.OnClickListener, ContactListUIItf {

    PagerContainer pagerContainer;
    ViewPager viewPager;
    ContactPagerAdapter pagerAdapter;
    CircleImageView myPhoto;
    PhotoPicker imageSendHelper;
    TextView newMessageBadge;
    ImageView messageIcon;

    private RelativeLayout listBackground;
    private TextView moreText;
    private TextView serviceAppText;
    private ListView contactListView;
    private RelativeLayout pagerContainerLayout;
    private View maskView;
    private View viewPagerBg;
    private LocationHelper locationHelper;

    /**
     * Time in milliseconds of the last friend-list request. Zero means no request has been made
     * yet, which lets refreshMystatus run even when another screen is current. refreshFriendList
     * ignores calls made less than 200 ms after this time.
     */
    long lastRefreshTime = 0;
    /**
     * Number of recent logo taps for the log upload gesture; the logo listener resets it after the
     * upload starts.
     */
    int logTapCount = 0;
    /**
     * Filtered friends shown by the pager adapter. changeListOnly, refreshMystatus and
     * friendListCallback clear and refill this same list object, then pass it to setFriends again.
     */
    List<FriendInfo> friends = new ArrayList<>();
    long lastTapTime = 0;
    /**
     * Makes the online branch of refreshMystatus reload the avatar only on its first pass.
     */
    private boolean firstRefresh = true;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_contact, container, false);
        pagerContainer = (PagerContainer) view.findViewById(R.id.pager_container);
        viewPagerBg = view.findViewById(R.id.view_vp_bg);
        contactListView = (ListView) view.findViewById(R.id.lv_contact);
        pagerContainerLayout = (RelativeLayout) view.findViewById(R.id.viewPagerContainer);
        listBackground = (RelativeLayout) view.findViewById(R.id.rl_lv_bg);
        moreText = (TextView) view.findViewById(R.id.tv_more);
        serviceAppText = (TextView) view.findViewById(R.id.tv_master_service_app);
        if (CommonUtils.isEnLanguage()) {
            //判断如果是英文，字体变为SegoeUI-Regular
            Typeface type = Typeface.createFromAsset(getOwner().getAssets(), "fonts/SegoeUI-Regular.ttf");
            moreText.setTypeface(type);
        }
        moreText.setOnClickListener(this);
        // Removing any cached "experienceList" means the next refreshFriendList runs the
        // testconnect chain again, as long as the getexperiencexjb preference is still "true".
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("contactview", this);
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("experienceList");

        myPhoto = (CircleImageView) view.findViewById(R.id.civ_master_contact_myphoto);
        myPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(MasterSettingFragment.class.getName());
            }
        });
        ImageView logo = (ImageView) view.findViewById(R.id.iv_master_contact_logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 10 s apart add to the count, and a tap more than 10 s after the
                // previous one restarts it at 1; the first tap always counts as 1 because
                // lastTapTime starts at zero. Once three taps are counted, the next tap uploads
                // whatever its delay and resets both fields. Example: taps at 0 s, 2 s and 4 s
                // give counts 1, 2 and 3, and a tap at 30 s then starts the upload.
                if (logTapCount < 3) {
                    long currTime = System.currentTimeMillis();
                    long dura = currTime - lastTapTime;
                    if (dura > 10000) {
                        logTapCount = 1;
                    } else {
                        logTapCount++;
                    }
                    lastTapTime = currTime;
                } else {
                    logTapCount = 0;
                    lastTapTime = 0;
                    HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.upload_logcat));
                    HostInterfaceManager.getHostApplicationItf().uploadLog();
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.upload_logcat_started));
                }
            }
        });
        messageIcon = (ImageView) view.findViewById(R.id.iv_master_contact_message);
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(NotifyFragment.class.getName());
            }
        });
        newMessageBadge = (TextView) view.findViewById(R.id.tv_master_contact_newmessage);
        // messageIcon and newMessageBadge must be looked up before this call. friends is still
        // empty here, so only the preference keyed by the user id can turn the badge on.
        refreshNewMessageTip(0);

        viewPager = pagerContainer.getViewPager();
        // The adapter starts without friends; the list arrives later from a refresh. The offscreen
        // limit is set to the page count so that every card page is kept, and it is set again
        // after each change to the friend list.
        pagerAdapter = new ContactPagerAdapter(null, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        viewPager.setClipChildren(false);

        // The saved mode defaults to card mode. initMorePopup must run before showCardMode or
        // showListMode, because both set the background of moreListView, which initMorePopup
        // creates.
        prefs = HostInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("ContactShowMode", 0);
        prefsEditor = prefs.edit();
        showMode = prefs.getString("showMode", cardMode);
        initMorePopup();
        if (showMode.equals(cardMode)) {
            showCardMode();
        } else {
            showListMode();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows the badge if any friend has a stored notification or the user has a notice. For each
     * friend it serialises a MsgNotify with sender set to the friend id and receiver set to the
     * user's id, and checks whether that JSON text appears inside the "msgNotify" preference; the
     * first hit ends the loop. Separately, hasUserNotice is recomputed on every call from the
     * preference keyed by the user's own id, and a non-empty value there also shows the badge.
     */
    public void refreshNewMessageTip(int msgNum) {
        boolean needShowTip = false;
        // 是否有消息提醒
        String msgs = PreferenceUtil.getInstance().getString("msgNotify", "");
        if (friends != null && friends.size() > 0 && !TextUtils.isEmpty(msgs)) {
            for (FriendInfo info : friends) {
                MsgNotify mn = new MsgNotify();
                mn.setSenderUID(String.valueOf(info.getFriend_id()));
                mn.setRevUID(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getId()));
                // This is plain text containment of the serialised object, so the match depends on
                // objectToJson producing exactly the text held in the preference.
                if (msgs.contains(JsonUtils.objectToJson(mn))) {
                    needShowTip = true;
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(PreferenceUtil.getInstance().getString("" + HostInterfaceManager.getHostApplicationItf().get_me().getId(), ""))) {
            hasUserNotice = true;
        } else {
            hasUserNotice = false;
        }
        needShowTip = needShowTip || hasUserNotice;
        setNewMessageTipVisible(needShowTip);
    }

    /**
     * Stores the decision in the global map as "needShowTip", which onShow reads back later. The
     * icon's current visibility stands for the current state, so a call with an unchanged value
     * does nothing. Icon and badge are shown or hidden together, and the icon cannot be clicked
     * while hidden.
     */
    private void setNewMessageTipVisible(boolean needShowTip) {

        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needShowTip", needShowTip);
        if (needShowTip) {
            if (messageIcon.getVisibility() != View.VISIBLE) {
                newMessageBadge.setVisibility(View.VISIBLE);
                messageIcon.setVisibility(View.VISIBLE);
                messageIcon.setClickable(true);
            }
        } else {
            if (messageIcon.getVisibility() != View.GONE) {
                newMessageBadge.setVisibility(View.GONE);
                messageIcon.setVisibility(View.GONE);
                messageIcon.setClickable(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Taken out of the global map so the "contactview" entry does not outlive the fragment.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
    }

    @Override
    public void onShow() {
        super.onShow();
        AvatarLoader.loadAvatar(myPhoto, HostInterfaceManager.getHostApplicationItf().get_me());

        // Only a stored false is applied again here; a stored true does not show the badge at this
        // point.
        Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needShowTip");
        if (obj != null && !((Boolean) obj)) {
            setNewMessageTipVisible((Boolean) obj);
        }
        //onShow之后更新一次我的状态
        refreshMystatus();

        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("update_canceled") == null) {
            //只有用户没有主动取消更新时才检查插件版本
            HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.phone_version_detection));
            // The result of the version check arrives in updateHandler, where message code 1 opens
            // the update dialog. The check is skipped once "update_canceled" is present in the
            // global map.
            HostInterfaceManager.getHostApplicationItf().hostMethod("check_plugin_version", null, updateHandler);
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iCheckPlugin", false);
        }

        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String jsonStr) {
                HostInterfaceManager.getHostApplicationItf().addlog("Update Plugin_version Suc");
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(int code) {
                LoadingDialog.dismiss();
            }
        };
        //更新插件版本信息
        UserInfo userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
        // If the cached user record holds a plugin version other than the fixed string, that
        // string is written into the record and sent to /app/user/update. The callback only logs
        // the outcome and dismisses LoadingDialog.
        if (userInfo != null) {
            Log.e("sub", "maintopic=" + userInfo.getTopic_tome());
            Log.i("sub", "userInfo.getPlugin_version()=" + userInfo.getPlugin_version());
            if (userInfo.getPlugin_version() == null || !userInfo.getPlugin_version().equals("1.2.80424a")) {
                userInfo.setPlugin_version("1.2.80424a");
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/update", "userinfo", userInfo, callback);
            }
        }
        // Set at the end of every onShow, after the refresh and version steps have been started.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("app_start_complete", "1");
    }

    @Override
    public String getRealName() {
        return "Contact";
    }

    /**
     * Creates one LocationHelper on first use and starts it only when it is not already running.
     * The runnable passed to start reads the last location and sends its latitude and longitude
     * through C2SMethod.uploadLocation; a null location is only logged.
     */
    private void uploadLocation() {
        if (locationHelper == null) locationHelper = new LocationHelper(FragmentSwitcher.getInstance().getOwner());
        if (locationHelper.isStarted()) {
            Log.e("sub", "正在定位");
        } else {
            Log.e("sub", "开始定位");
            locationHelper.start(new Runnable() {
                @Override
                public void run() {
                    TencentLocation loc = locationHelper.getLastLocation();
                    if (loc != null) {
                        C2SMethod.uploadLocation(loc.getLatitude(), loc.getLongitude(), locationHelper);
                    } else {
                        Log.e("sub", "loc == null");
                    }
                }
            });
        }
    }

    @Override
    public void refreshMystatus() {
        // Runs when no refresh has happened yet (lastRefreshTime zero) or when this fragment is
        // the current FragmentSwitcher tag; otherwise the call does nothing. Because && binds
        // tighter than ||, the null check and the tag comparison together form the second operand.
        if (lastRefreshTime == 0 || FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(ContactFragment.class.getName())) {
            uploadLocation();
            // A user_online value of 1 takes this branch: every friend is marked offline, friends
            // is rebuilt from the host's cached list, and reconnection starts. Any other value
            // takes the server path below.
            if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getUser_online() == 1) {
                Log.e("sub", "（离线）");

                HostInterfaceManager.getHostApplicationItf().setAllFriendOffline();

                // The rebuild is posted to the UI thread because it updates the adapter and the
                // ViewPager. setAllFriendOffline has already run when the posted task reads the
                // list.
                getOwner().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<FriendInfo> list = HostInterfaceManager.getHostApplicationItf().get_friendList();
                        friends.clear();
                        for (FriendInfo friendInfo : list) {
                            // Keeps friends whose flag has 10 in its low six bits and whose user
                            // type is not 1. Example: flag 0x4A (74) gives 74 & 0x3f = 10, so it
                            // is kept; flag 30 gives 30, so it is dropped.
                            if ((friendInfo.getFriend_flag() & 0x3f) == 10 &&
                                    friendInfo.getUser_type() != 1) {
                                friends.add(friendInfo);
                            }
                        }
                        // The same sequence appears in changeListOnly and friendListCallback: set
                        // the list, notify the adapter, bind the list-mode ListView, then reset
                        // the offscreen limit to the new page count.
                        pagerAdapter.setFriends(friends);
                        pagerAdapter.notifyDataSetChanged();
                        pagerAdapter.bindList(contactListView);
                        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
                    }
                });
                // Reconnection starts as soon as the rebuild has been posted, without waiting for
                // it to run.
                HostInterfaceManager.getHostNetItf().startReconnect(false);
            } else {
                Log.e("sub", "（在线）");
                if (firstRefresh) {
                    firstRefresh = false;
                    AvatarLoader.loadAvatar(myPhoto, HostInterfaceManager.getHostApplicationItf().get_me());
                }
                refreshFriendList();
                CommonUtils.showOrHideNetTips(false);
                // For user categories 3 and 4, fetches the user's own people info and shows it in
                // serviceAppText. The text is the people name, or the service_app string when the
                // name is null, followed by "-" and the merchant's name when that name is present;
                // for example "North" and "Depot" give "North-Depot". On error the view is made
                // visible with the text it already had.
                if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 3 || HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 4) {
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getselfpeopleinfo", null, null, new ResultCallback() {
                        @Override
                        public void processMessage(String jsonStr) {
                            PeopleInfoApp peopleInfoApp = JsonUtils.jsonToBean(jsonStr, PeopleInfoApp.class);
                            String serviceText = StringResolver.getString(R.string.service_app);
                            if (peopleInfoApp.getPpl_name() != null)
                                serviceText = peopleInfoApp.getPpl_name();
                            if (peopleInfoApp.getPpl_merchant_info() != null && !peopleInfoApp.getPpl_merchant_info().equals("") && peopleInfoApp.getPpl_merchant_info().getPpl_name() != null && !peopleInfoApp.getPpl_merchant_info().getPpl_name().equals("")) {
                                serviceText += "-" + peopleInfoApp.getPpl_merchant_info().getPpl_name();
                            }

                            serviceAppText.setText(serviceText);
                            serviceAppText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(int code) {
                            serviceAppText.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets "showNewBindFriend" so that friendListCallback scrolls the pager to the friend matching
     * "bindTopic" once the list has been fetched again. The refetch still passes through the 200
     * ms limit in refreshFriendList; if it is skipped, the flag stays set until a later fetch.
     */
    public void refreshAfterBind() {
        // 绑定之后的更新
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("showNewBindFriend", "1");
        refreshFriendList();
    }

    /**
     * Rebuilds friends from the host's cached list without any network call. Friends that pass the
     * filter are appended, except those whose phone number equals the user's or whose flag has bit
     * 0x40 set; those are inserted at index 0. Example: flags 10, 74, 74 for A, B, C give the
     * order C, B, A. If any friend has 30 in the low six bits, the badge is shown at once;
     * otherwise refreshNewMessageTip decides.
     */
    @Override
    public void changeListOnly() {
        List<FriendInfo> list = HostInterfaceManager.getHostApplicationItf().get_friendList();
        friends.clear();
        boolean needShowTip = false;
        for (FriendInfo friendInfo : list) {
            if ((friendInfo.getFriend_flag() & 0x3f) == 10 &&
                    friendInfo.getUser_type() != 1) {
                // 绑定的人放在第一位
                if ((friendInfo.getUser_tel() == null || !friendInfo.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) &&
                        ((friendInfo.getFriend_flag() & 0x40) <= 0)) {
                    friends.add(friendInfo);
                } else {
                    friends.add(0, friendInfo);
                }
            }
            if ((friendInfo.getFriend_flag() & 0x3f) == 30)
                needShowTip = true;
        }

        if (needShowTip) {
            setNewMessageTipVisible(true);
        } else {
            refreshNewMessageTip(0);
        }
        pagerAdapter.setFriends(friends);
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter.bindList(contactListView);
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
    }

    /**
     * Zeroing lastRefreshTime gets the call past both the screen check in refreshMystatus and the
     * 200 ms limit in refreshFriendList.
     */
    @Override
    public void refreshMystatusforce() {
        lastRefreshTime = 0;
        refreshMystatus();
    }

    /**
     * Set by refreshNewMessageTip from the preference keyed by the user's own id.
     */
    private boolean hasUserNotice;

    /**
     * Handles the /app/relation/getfriend response and ignores it once isFinished() is true. For
     * each friend it copies over known status, notifies the friend or marks it online, and files
     * it into friends. It then stores the full list in the host, starts a 5 s offline timer,
     * updates the badge and the adapter, and scrolls to a newly bound friend. A reconnect is
     * started at the end, even when message is null.
     */
    ResultCallback friendListCallback = new ResultCallback() {
        @Override
        public void processMessage(String message) {
            if (!isFinished()) {
                List<FriendInfo> previousFriends = HostInterfaceManager.getHostApplicationItf().get_friendList();
                if (message != null) {
                    FriendListResult result = JsonUtils.jsonToBean(message, FriendListResult.class);
                    List<FriendInfo> friendInfoList = result.getFriendlst();
                    // An empty server list is filled from the cached "experienceList". When the
                    // "nb" function is on, only the first entry is added, renamed to the
                    // neibei_service string; otherwise every entry is added. A non-empty server
                    // list never receives experience entries.
                    if (friendInfoList != null && friendInfoList.size() == 0) {
                        //get体验测试的对象，如果请求成功就加进列表
                        final List<FriendInfo> experienceInfoList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                        if (experienceInfoList != null) {
                            if (CommonUtils.judgeFunction("nb")) {
                                if (experienceInfoList.size() > 0) {
                                    FriendInfo info = experienceInfoList.get(0);
                                    info.setUser_name(StringResolver.getString(R.string.neibei_service));
                                    friendInfoList.add(info);
                                }
                            } else {
                                friendInfoList.addAll(experienceInfoList);
                            }
                        }
                    }

                    friends.clear();
                    int newMessageTip = 0;
                    if (friendInfoList != null && friendInfoList.size() > 0) {
                        int i = -1;
                        for (FriendInfo friendInfo : friendInfoList) {
                            i++;
                            // Matches by friend id against the list the host held before this
                            // response, so online and device status learned earlier survive the
                            // refetch.
                            for (FriendInfo info : previousFriends) {
                                //更新在线状态
                                if (info.getFriend_id() == friendInfo.getFriend_id()) {
                                    friendInfo.setUser_online(info.getUser_online());
                                    friendInfo.setDev_status(info.getDev_status());
                                    break;
                                }
                            }

                            // 告诉对方，我变在线
                            if (friendInfo.getTopic_tome() != null && !friendInfo.getTopic_tome().isEmpty()) {

                                // A friend with a topic is sent a CheckNotification of type 1012
                                // carrying the user's id and topics, and is added to the host's
                                // offline list by id. A friend without a topic is simply set to
                                // user_online 1.
                                CheckNotification checkNotification = new CheckNotification();
                                checkNotification.setNotify_type(1012);
                                checkNotification.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                                checkNotification.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                                checkNotification.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());

                                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(friendInfo.getTopic_tome(), checkNotification);
                                HostInterfaceManager.getHostApplicationItf().addOfflineList("" + friendInfo.getFriend_id());
                            } else {
                                friendInfo.setUser_online(1);
                            }
                            // Same filter and front-insertion rule as changeListOnly: entries with
                            // the user's phone number or bit 0x40 go to index 0, so the last such
                            // entry ends up first.
                            if ((friendInfo.getFriend_flag() & 0x3f) == 10 &&
                                    friendInfo.getUser_type() != 1) {
                                // 绑定的人放在第一位
                                if ((friendInfo.getUser_tel() == null || !friendInfo.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) &&
                                        ((friendInfo.getFriend_flag() & 0x40) <= 0)) {
                                    friends.add(friendInfo);
                                } else {
                                    friends.add(0, friendInfo);
                                }
                            }

                            // This test compares the whole flag with 30: a flag of 30 sets
                            // newMessageTip, while 94 (30 plus bit 0x40) does not.
                            if (friendInfo.getFriend_flag() == 30) {
                                newMessageTip = 1;
                            }
                        }
                    }
                    // The full server list is stored, not the filtered friends. Catching here
                    // keeps an exception from these host calls from stopping the UI update that
                    // follows.
                    try {
                        HostInterfaceManager.getHostApplicationItf().set_friendList(friendInfoList);
                        //联系人列表获取回来后需要判断在线状态，启动五秒的定时器
                        HostInterfaceManager.getHostApplicationItf().setOfflineTimer(5 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A pending "revAddFriendMsg" flag is removed so the tip sound plays once for
                    // it. The badge is shown whether or not the flag was present.
                    if (newMessageTip != 0) {
                        Object msgObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("revAddFriendMsg");
                        if (msgObj != null && (Boolean) msgObj) {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("revAddFriendMsg");
                            HostInterfaceManager.getHostApplicationItf().playTipSound();
                        }
                        setNewMessageTipVisible(true);
                    } else {
                        refreshNewMessageTip(0);
                    }
                    pagerAdapter.setFriends(friends);
                    pagerAdapter.notifyDataSetChanged();
                    // bindList is skipped only when the raw response text is exactly "[]".
                    if (!message.equals("[]")) {
                        pagerAdapter.bindList(contactListView);
                    }
                    viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
                    //绑定后，查找绑定的目标，并滚动到它的位置
                    Object bindTopic = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bindTopic");
                    // Moves the pager to the index of the first friend whose topic equals
                    // bindTopic. Both keys are removed whether or not a match is found, so each
                    // bind gets one attempt at scrolling.
                    if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("showNewBindFriend") != null && bindTopic != null) {
                        int pos = -1;
                        for (FriendInfo info : friends) {
                            if (info != null) {
                                String topic = info.getTopic_tome();
                                if (!TextUtils.isEmpty(topic) && topic.equals((String) bindTopic)) {
                                    pos = friends.indexOf(info);
                                    viewPager.setCurrentItem(pos);
                                    break;
                                }
                            }
                        }
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("bindTopic");
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("showNewBindFriend");
                    }
                }
                //重新连接socket
                HostInterfaceManager.getHostNetItf().startReconnect(false);
                Log.w("sub", "更新联系人成功");
            }
        }

        // For any code other than 9, 4 and 12, onShow runs again after 200 ms, which restarts the
        // whole refresh, including location upload and the version check. Those three codes end
        // the attempt.
        @Override
        public void onError(int errorCode) {
            Log.e("sub", "GET_FRIEND_URL:" + errorCode);
            //除这几种网络错误外，稍后重新刷新
            if (errorCode != 9 &&
                    errorCode != 4 &&
                    errorCode != 12) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShow();
                    }
                }, 200);
            }
        }
    };

    /**
     * Allows at most one request per 200 ms; for example, a call 150 ms after the previous request
     * does nothing. When the getexperiencexjb preference is "true" (its default) and no experience
     * list is cached, the chain testconnect, then getexperiencexjb, then getfriend runs. Otherwise
     * getfriend is requested directly.
     */
    private void refreshFriendList() {
        // 首先判断更新时间，根据需要更新联系人
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRefreshTime >= 200) {
            lastRefreshTime = currentTime;
            Log.w("联系人列表界面", "更新联系人");
            HostInterfaceManager.getHostApplicationItf().addlog("updateListView");

            if (PreferenceUtil.getInstance().getString("getexperiencexjb", "true").equals("true") && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList") == null) {
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, experienceTestCallback);
            } else {
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, friendListCallback);
            }
        }
    }

    /**
     * Creates a new PhotoPicker on every call, aimed at the given topic. Results come back through
     * onActivityResult, so only the most recent picker receives them.
     */
    public void startImageSend(String toTopic) {
        imageSendHelper = new PhotoPicker(getOwner(), null);
        imageSendHelper.setTargetTopic(toTopic);
        imageSendHelper.showPicker(StringResolver.getString(R.string.send_image));
    }

    /**
     * Every activity result is handed to the current picker without checking requestCode. Results
     * that arrive before any startImageSend call are dropped.
     */
    @Override // for image sender
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.imageSendHelper != null) {
            this.imageSendHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Set when the dialog opens and never cleared in this class, so each fragment instance shows
     * the update dialog at most once, even if every onShow reports a new version.
     */
    private boolean updateDialogShown = false;


    /**
     * Receives the result of the host's check_plugin_version call. Code 1 opens a dialog whose
     * confirm button calls check_plugin_update and toasts and logs the download message; the
     * cancel button only logs. Other codes are ignored.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 1:
                    if (!updateDialogShown) {
                        updateDialogShown = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
                        builder.setTitle(StringResolver.getString(R.string.obtenix_warning));
                        builder.setMessage(StringResolver.getString(R.string.find_new_version));
                        builder.setNegativeButton(StringResolver.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.cancel_update_plugin));
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(StringResolver.getString(R.string.ensure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                HostInterfaceManager.getHostApplicationItf().hostMethod("check_plugin_update", null, null);
                                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.download_plugin));
                                HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.download_plugin));
                            }
                        });
                        builder.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 先测试连接，成功后请求体验用户
     */
    ResultCallback experienceTestCallback = new ResultCallback() {
        // First step of the experience chain: a successful /app/testconnect leads to
        // /app/getexperiencexjb unless the fragment is finished. Errors follow the same 200 ms
        // retry rule as the friend-list callback.
        @Override
        public void processMessage(String message) {

            if (!isFinished()) {
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/getexperiencexjb", null, null, experienceCallback);
            }
        }

        @Override
        public void onError(int errorCode) {
            if (errorCode != 9 &&
                    errorCode != 4 &&
                    errorCode != 12) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShow();
                    }
                }, 200);
            }
        }
    };
    /**
     * 请求体验用户
     */
    ResultCallback experienceCallback = new ResultCallback() {
        // Second step of the chain. Nothing more happens when the fragment is finished or message
        // is null; in that case getfriend is not requested either.
        @Override
        public void processMessage(String message) {
            Log.e("sub", "experienceHander=" + message);
            if (!isFinished()) {
                if (message != null) {
                    FriendListResult result = JsonUtils.jsonToBean(message, FriendListResult.class);
                    final List<FriendInfo> experienceInfoList = result.getFriendlst();
                    // Only a non-empty result is cached as "experienceList". After an empty result
                    // the cache stays null, so the next refreshFriendList runs the whole chain
                    // again; in both cases getfriend is requested afterwards.
                    if (experienceInfoList != null && experienceInfoList.size() > 0) {
                        // Index 0 gets the exp_user string and index i gets that string followed
                        // by i + 1, giving exp_user, exp_user2, exp_user3. Flag 10 lets each entry
                        // pass the friend filter (10 & 0x3f = 10).
                        for (int i = 0; i < experienceInfoList.size(); i++) {
                            if (i == 0) {
                                //设置用户名
                                experienceInfoList.get(i).setUser_name(StringResolver.getString(R.string.exp_user));
                            } else {
                                //设置用户名
                                experienceInfoList.get(i).setUser_name(StringResolver.getString(R.string.exp_user) + (i + 1));
                            }
                            //设置好友类型
                            experienceInfoList.get(i).setFriend_flag(10);
                            //设置电话号码为空
                            experienceInfoList.get(i).setUser_tel("");
                        }
                        //注意，此对象只添加在联系人列表
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("experienceList", experienceInfoList);
                    }
                    //请求体验用户之后再请求联系人
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, friendListCallback);
                }

            }

        }

        @Override
        public void onError(int errorCode) {
            Log.e("sub", "experienceHanderonError=" + errorCode);
            if (errorCode != 9 &&
                    errorCode != 4 &&
                    errorCode != 12) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onShow();
                    }
                }, 200);
            }
        }
    };

    /**
     * Holds the ContactShowMode preferences; only the "showMode" key is read and written here.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private PopupWindow morePopup;
    private ListView moreListView;
    /**
     * Current display mode, either cardMode or listMode. initView replaces this initial value from
     * preferences before the popup or adapter reads it.
     */
    private String showMode = "list";

    private final String cardMode = "card";
    private final String listMode = "list";

    /**
     * Parallel lists for the More popup. moreIcons feeds the adapter, and moreLabels is read by
     * row position, so both must gain the same entries under the same conditions and in the same
     * order.
     */
    private List<Integer> moreIcons = new ArrayList<>();
    private List<String> moreLabels = new ArrayList<>();
    /**
     * Rows are styled by showMode at bind time: card mode uses title_bg text with white shapes,
     * list mode uses title_bg_list with gray shapes. The first row gets the top shape, the last
     * row the bottom shape, and the rows between get the center shape.
     */
    private BaseListAdapter<Integer> moreAdapter = new BaseListAdapter<Integer>(getOwner(), moreIcons, R.layout.item_master_more) {
        @Override
        public void convert(ViewHolder holder, Integer imgId) {
            ImageView imgItemIcon = (ImageView) holder.getConvertView().findViewById(R.id.iv_item_icon);
            TextView tvItemDescribe = (TextView) holder.getConvertView().findViewById(R.id.tv_item_describe);
            tvItemDescribe.setText(moreLabels.get(holder.getPosition()));
            imgItemIcon.setImageResource(imgId);
            if (showMode.equals(cardMode))
                tvItemDescribe.setTextColor(getOwner().getResources().getColor(R.color.title_bg));
            else
                tvItemDescribe.setTextColor(getOwner().getResources().getColor(R.color.title_bg_list));
            View item = holder.getConvertView();
            if (holder.getPosition() == 0)
                item.setBackgroundResource(showMode.equals(cardMode) ? R.drawable.pop_white_top_style : R.drawable.pop_gray_top_style);
            else if (holder.getPosition() == moreIcons.size() - 1)
                item.setBackgroundResource(showMode.equals(cardMode) ? R.drawable.pop_white_bottom_style : R.drawable.pop_gray_bottom_style);
            else
                item.setBackgroundResource(showMode.equals(cardMode) ? R.drawable.pop_white_center_style : R.drawable.pop_gray_center_style);
        }
    };

    /**
     * Builds the popup only once; later calls do nothing while morePopup exists. The rows are:
     * toggle mode, add contact, call service unless service_provider_flag is 1, then a shop row
     * (categories 0 and 1 with bind type 1) or a work-order row (categories 3 and 4), each unless
     * the "noshop" function is on. Example: a category 3 user with provider flag 1 gets three
     * rows: toggle, add, work orders.
     */
    private void initMorePopup() {
        if (morePopup == null) {
            View contentView = LayoutInflater.from(FragmentSwitcher.getInstance().getOwner()).inflate(R.layout.pop_contact_more, null);
            moreListView = (ListView) contentView.findViewById(R.id.lv_master_more);

            if (showMode.equals(cardMode)) {
                moreIcons.add(R.drawable.change_show_way_black);
                moreIcons.add(R.drawable.add_more_black);
                if (HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1)
                    moreIcons.add(R.drawable.call);
            } else {
                moreIcons.add(R.drawable.change_show_way);
                moreIcons.add(R.drawable.add_more);
                if (HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1)
                    moreIcons.add(R.drawable.call_2);
            }

            moreLabels.add(StringResolver.getString(R.string.toggle_display_mode));
            moreLabels.add(StringResolver.getString(R.string.add_contact));
            if (HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1)
                moreLabels.add(StringResolver.getString(R.string.callservice));

            maskView = contentView.findViewById(R.id.view_bg);
            Log.e("sub", "getService_provider_flag=" + HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() + ";bindType=" + HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() + ";category=" + HostInterfaceManager.getHostApplicationItf().get_me().getUser_category());

            UserInfo userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
            Log.e("sub", "userInfo.getUser_category()=" + userInfo.getUser_category());
            if (userInfo != null) {
                if (userInfo.getUser_category() == 1 || userInfo.getUser_category() == 0) {
                    if (userInfo.getBind_type() == 1) {
                        if (!CommonUtils.judgeFunction("noshop")) {
                            addModeIcon(R.drawable.shop_black, R.drawable.sub_contact_shop);
                            moreLabels.add(StringResolver.getString(R.string.master_store));
                        }
                    }
                } else if (userInfo.getUser_category() == 3 || userInfo.getUser_category() == 4) {
                    if (!CommonUtils.judgeFunction("noshop")) {
                        addModeIcon(R.drawable.work_order_balck, R.drawable.work_order_white);
                        moreLabels.add(StringResolver.getString(R.string.master_workorder_management));
                    }
                }
            }

            moreListView.setAdapter(moreAdapter);

            moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 2 and 3 hold different rows depending on whether the call row
                    // exists, so both cases compare the label with callservice before falling back
                    // to the shop or work-order screen by user category. With provider flag 1, row
                    // 2 is the shop or work-order row; otherwise row 2 is call service and row 3
                    // is the shop or work-order row.
                    final String content = moreLabels.get(position);
                    switch (position) {
                        // Decides the new mode from which views are visible, not from showMode: a
                        // visible list with a hidden pager switches to card mode, and any other
                        // state switches to list mode. The mode is committed to preferences before
                        // the popup closes and the adapter is notified.
                        case 0: // 改变模式
                            // Both lists are rebuilt because the icon resources differ per mode.
                            // showMode is assigned before addModeIcon runs below, since
                            // addModeIcon picks the icon from it.
                            moreIcons.clear();
                            moreLabels.clear();
                            if (contactListView.getVisibility() == View.VISIBLE && pagerContainer.getVisibility() == View.GONE) {
                                showMode = cardMode;
                                moreIcons.add(R.drawable.change_show_way_black);
                                moreIcons.add(R.drawable.add_more_black);
                                if (HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1)
                                    moreIcons.add(R.drawable.call);
                                showCardMode();
                            } else {
                                showMode = listMode;
                                moreIcons.add(R.drawable.change_show_way);
                                moreIcons.add(R.drawable.add_more);
                                if (HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1)
                                    moreIcons.add(R.drawable.call_2);
                                showListMode();
                            }

                            moreLabels.add(StringResolver.getString(R.string.toggle_display_mode));
                            moreLabels.add(StringResolver.getString(R.string.add_contact));
                            if (HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1)
                                moreLabels.add(StringResolver.getString(R.string.callservice));

                            UserInfo userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
                            if (userInfo != null) {
                                if (userInfo != null) {
                                    if (userInfo.getUser_category() == 1 || userInfo.getUser_category() == 0) {
                                        if (userInfo.getBind_type() == 1) {
                                            if (!CommonUtils.judgeFunction("noshop")) {
                                                addModeIcon(R.drawable.shop_black, R.drawable.sub_contact_shop);
                                                moreLabels.add(StringResolver.getString(R.string.master_store));
                                            }
                                        }
                                    } else if (userInfo.getUser_category() == 3 || userInfo.getUser_category() == 4) {
                                        if (!CommonUtils.judgeFunction("noshop")) {
                                            addModeIcon(R.drawable.work_order_balck, R.drawable.work_order_white);
                                            moreLabels.add(StringResolver.getString(R.string.master_workorder_management));
                                        }
                                    }
                                }
                            }

                            L.e("listMoreImageID.size=" + moreIcons.size());
                            prefsEditor.putString("showMode", showMode);
                            prefsEditor.commit();

                            morePopup.dismiss();
                            moreAdapter.notifyDataSetChanged();
                            break;

                        case 1: // 添加联系人
                            // Adding a contact is handed to the pager adapter's refreshAddItem;
                            // the popup then closes.
                            pagerAdapter.refreshAddItem();
                            morePopup.dismiss();
                            break;
                        // The popup is dismissed before the call or screen switch starts.
                        case 2: // 呼叫服务，或进入商城/工单管理
                            morePopup.dismiss();
                            if (content.equals(StringResolver.getString(R.string.callservice))) {
                                //点击呼叫服务，先获取服务列表

                               callAgencyService();

                            } else {
                                userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
                                if (userInfo != null) {
                                    if (userInfo.getUser_category() == 1 || userInfo.getUser_category() == 0) {
                                        if (userInfo.getBind_type() == 1) {
                                            FragmentSwitcher.getInstance().chgFragment(ShopFragment2.class.getName());
                                        }
                                    } else if (userInfo.getUser_category() == 3 || userInfo.getUser_category() == 4) {
                                        FragmentSwitcher.getInstance().chgFragment(WorkOrderFragment.class.getName());
                                    }
                                }
                            }
                            break;
                        case 3:
                            morePopup.dismiss();
                            if (content.equals(StringResolver.getString(R.string.callservice))) {
                                //点击呼叫服务，先获取服务列表

                                callAgencyService();

                            } else {
                                userInfo = HostInterfaceManager.getHostApplicationItf().get_me();
                                if (userInfo != null) {
                                    if (userInfo.getUser_category() == 1 || userInfo.getUser_category() == 0) {
                                        if (userInfo.getBind_type() == 1) {
                                            FragmentSwitcher.getInstance().chgFragment(ShopFragment2.class.getName());
                                        }
                                    } else if (userInfo.getUser_category() == 3 || userInfo.getUser_category() == 4) {
                                        FragmentSwitcher.getInstance().chgFragment(WorkOrderFragment.class.getName());
                                    }
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }
            });

            // A tap on the transparent mask around the list closes the popup.
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss(); // 透明区域点击事件
                    }
                }
            });

            // Full-screen and focusable (third argument true). The touch interceptor returns
            // false, so touches are not consumed there. A fully transparent ColorDrawable is set
            // as the background.
            morePopup = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            morePopup.setOutsideTouchable(true);
            morePopup.setTouchable(true);
            morePopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // 重新设置为背景透明
            ColorDrawable dw = new ColorDrawable(0);
            morePopup.setBackgroundDrawable(dw);
        }
    }

    /**
     * Fetches the operator list and stores it as "agencyService", sorted online-first. It then
     * sets "iscellphone" and "agencyCall" to "1", notifies each operator that has a topic, and
     * starts a 10 s check. A missing or empty list, or a request error, logs the failure and shows
     * the calling_fail toast.
     */
    private void callAgencyService() {
        //点击呼叫服务，先获取服务列表
        LoadingDialog.show("");
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getoperatorlist", null, null, new ResultCallback() {
            @Override
            public void processMessage(String message) {
                Log.e("sub", "organizeion2Hander=" + message);
                LoadingDialog.dismiss();
                if (message != null) {
                    FriendListResult result = JsonUtils.jsonToBean(message, FriendListResult.class);
                    final List<FriendInfo> friendInfoList = result.getFriendlst();

                    // A null list is not sorted, but it is still stored under "agencyService".
                    if (friendInfoList != null)
                    Collections.sort(friendInfoList, new Comparator<FriendInfo>() {
                        @Override
                        public int compare(FriendInfo lhs, FriendInfo rhs) {
                            // Compares the online values as strings in descending order; for
                            // example, an operator with online 1 sorts ahead of one with 0.
                            return String.valueOf(rhs.getUser_online()).compareTo(String.valueOf(lhs.getUser_online()));
                        }
                    });

                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyService", friendInfoList);

                    // Each notification is of type 1012 and carries the user's id and topics.
                    // dev_status is set to "xjb" only while the BLE manager reports state 3.
                    if (friendInfoList != null && friendInfoList.size() > 0) {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iscellphone", "1");
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "1");
                        for (FriendInfo info : friendInfoList) {
                            //通知服务人员当前用户需要呼叫
                            if (info.getTopic_tome() != null) {
                                CheckNotification checkNotification = new CheckNotification();
                                checkNotification.setNotify_type(1012);
                                checkNotification.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                                checkNotification.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                                checkNotification.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                                if (BleConnectManager.getInstance().getBleState() == 3)
                                    checkNotification.setDev_status("xjb");
                                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(info.getTopic_tome(), checkNotification);
                            }
                        }
                        //等待10秒，期间没有服务人员响应也没有进入通话则提示服务忙
                        LoadingDialog.show("");
                        // The loading dialog, dismissed when the list arrived, is shown again for
                        // the wait; "startTime" records when the wait began.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("startTime", new Date());
                        // After 10 s nothing is done if "ogServices" holds a non-empty list or the
                        // current screen is call_in or call_out. Otherwise, if "agencyCall" is
                        // still "1", the busy toast is shown and the missed call is uploaded. In
                        // that case the dialog is dismissed and "iscellphone" is removed whether
                        // or not the toast appeared.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                List list = (List) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                                if (list != null && list.size()!=0)
                                    return;
                                else if (FragmentSwitcher.getInstance().currentTag!=null&&(FragmentSwitcher.getInstance().currentTag.equals("call_in")||FragmentSwitcher.getInstance().currentTag.equals("call_out")))
                                    return;
                                else {
                                    Object agencyCallObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyCall");
                                    if(agencyCallObj!=null&&((String)agencyCallObj).equals("1")){
                                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.whole_service_busy));
                                        CommonUtils.uploadAgencyMissed();
                                    }
                                    //没有服务人员响应，关闭加载框
                                    LoadingDialog.dismiss();
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("iscellphone");
                                }
                            }
                        }, 10 * 1000);
                    } else {
                        HostInterfaceManager.getHostApplicationItf().addlog("Get Organization null!");
                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                LoadingDialog.dismiss();
                HostInterfaceManager.getHostApplicationItf().addlog("Get Organization failed!");
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
            }
        });
    }

    /**
     * Adds the card-mode or list-mode variant of an icon according to showMode, so showMode must
     * already hold the new mode when the lists are rebuilt.
     */
    private void addModeIcon(int cardModeImageID, int listModeImageID) {
        if (showMode.equals(cardMode))
            moreIcons.add(cardModeImageID);
        else
            moreIcons.add(listModeImageID);
    }

    /**
     * tv_more toggles the popup. If it is showing it is dismissed; otherwise it is shown centred
     * over pagerContainerLayout, and the mask is dimmed to alpha 0.1 in card mode or 0.4 in list
     * mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                if (morePopup != null && morePopup.isShowing())
                    morePopup.dismiss();
                else {
                    if (morePopup != null)
                        morePopup.showAtLocation(pagerContainerLayout, Gravity.CENTER, 0, 0);
                    if (showMode.equals(cardMode))
                        maskView.setAlpha(0.1f);
                    else
                        maskView.setAlpha(0.4f);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing when the popup has not been created or is not showing.
     */
    public void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing())
            morePopup.dismiss();
    }


    /**
     * Hides the card pager and its background, shows the list background, and switches the header
     * colour and popup list background to the list-mode resources. moreListView must already
     * exist; initView creates it through initMorePopup first.
     */
    private void showListMode() {
        viewPagerBg.setVisibility(View.GONE);
        listBackground.setVisibility(View.VISIBLE);
        pagerContainer.setVisibility(View.GONE);
        pagerContainerLayout.setBackgroundColor(getOwner().getResources().getColor(R.color.title_bg_list));
        moreListView.setBackgroundResource(R.drawable.pop_bg_black2);
        moreListView.setCacheColorHint(0);//消除点击时黑色背景  
    }

    /**
     * Counterpart of showListMode: pager and its background shown, list background hidden,
     * title_bg header colour and white popup list background.
     */
    private void showCardMode() {
        viewPagerBg.setVisibility(View.VISIBLE);
        listBackground.setVisibility(View.GONE);
        pagerContainer.setVisibility(View.VISIBLE);
        pagerContainerLayout.setBackgroundColor(getOwner().getResources().getColor(R.color.title_bg));
        moreListView.setBackgroundResource(R.drawable.pop_bg_white2);
        moreListView.setCacheColorHint(0);//消除点击时黑色背景  
    }
}
