/*
 * Routes "fragmentName" broadcasts to screens of the host activity. Depending on the name, it
 * either brings the app to the foreground and switches `FragmentSwitcher` to a fragment, or sends
 * a status broadcast to the desktop. Two names are handled apart from the rest.
 * "request.call.type" schedules a delayed ring-setting broadcast. "callService" starts an agency
 * call: the operator list is fetched, a check notification is sent to each operator topic, and ten
 * seconds later the code looks for any replies stored in the global map under "ogServices". Screen
 * flags, call state and agency state are passed through that host global map.
 */
package com.renbenix.plugin.substitute.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.CheckNotification;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragment.MyInfoFragment;
import com.renbenix.plugin.substitute.fragment.MultiMediaFragment;
import com.renbenix.plugin.substitute.fragment3.AddEmergencyToolFragment;
import com.renbenix.plugin.substitute.fragment3.AlbumFragment;
import com.renbenix.plugin.substitute.fragment3.RemoteTimerFragment;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.fragment3.MedicationFragment;
import com.renbenix.plugin.substitute.fragment3.ShopFragment2;
import com.renbenix.plugin.substitute.fragment3.SubLedFragment;
import com.renbenix.plugin.substitute.fragment3.SettingFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FragmentSwitchReceiver extends BroadcastReceiver {

    /**
     * The activity passed in at construction.
     */
    Activity activity;

    /**
     * Created when the receiver is built, so delayed runnables run on that thread's Looper.
     */
    private Handler handler = new Handler();

    /**
     * The call-ringing preference is read when the runnable runs, not when it is posted. A change
     * made during the three-second delay is therefore what the desktop receives, as 1 for on and 0
     * for off.
     */
    private Runnable callRingRunnable = new Runnable() {
        @Override
        public void run() {
            if (PreferenceUtil.getInstance().getCallringring()) {
                CommonUtils.sendBdcastToDesk(1, "com.obtenix.home.call.ring", "callring");
            } else {
                CommonUtils.sendBdcastToDesk(0, "com.obtenix.home.call.ring", "callring");
            }
        }
    };

    /**
     * Handles the operator-list response. It sorts the list, publishes it as "agencyService",
     * marks an agency call as pending with "agencyCall" = "1", and sends a check notification to
     * each operator that has a topic. It then schedules the ten-second timeout check.
     */
    private ResultCallback agencyCallback = new ResultCallback() {
        @Override
        public void processMessage(String result) {
            // A null result does nothing at all. Neither a toast nor the dialog appears.
            if (result != null) {
                FriendListResult postReturn = JsonUtils.jsonToBean(result, FriendListResult.class);
                List<FriendInfo> agencies = postReturn == null ? null : postReturn.getFriendlst();
                // The sort is descending by the string form of each user's online value. For
                // example, online values 0 and 1 become "0" and "1", and the "1" entry sorts
                // first.
                if (agencies != null) Collections.sort(agencies, new Comparator<Object>() {
                    public int compare(Object arg0, Object arg1) {
                        FriendInfo user1 = (FriendInfo) arg0;
                        FriendInfo user2 = (FriendInfo) arg1;
                        return compareByOnline(user1, user2);
                    }

                    public int compareByOnline(FriendInfo user1, FriendInfo user2) {
                        return String.valueOf(user2.getUser_online()).compareTo(String.valueOf(user1.getUser_online()));
                    }
                });

                // Stored even when the list is null, so an earlier agency list is overwritten by
                // the new result.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyService", agencies);
                if (agencies != null && agencies.size() > 0) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "1");
                    for (FriendInfo info : agencies) {
                        // Operators without a `topic_tome` get no check notification, but they
                        // stay in the stored list.
                        if (info.getTopic_tome() != null) {
                            CheckNotification checkNotify = new CheckNotification();
                            checkNotify.setNotify_type(1012);
                            checkNotify.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                            checkNotify.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                            checkNotify.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                            // Only when the Bluetooth LE state equals 3 is the device status tag
                            // added to the check.
                            if (BleConnectManager.getInstance().getBleState() == 3) {
                                checkNotify.setDev_status("xjb");
                            }
                            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(info.getTopic_tome(), checkNotify);
                        }
                    }
                    LoadingDialog.show("");//转圈检测通话状态：判断哪个机构空闲，尝试拨打
                    // "startTime" records when the checks went out.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("startTime", new Date());
                    // After 10000 ms the timeout only acts if two things hold: "ogServices" is
                    // missing or empty, and no call_in or call_out screen is showing. An ongoing
                    // call therefore leaves the dialog and the state untouched.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<CheckNotification> notificationList = (List<CheckNotification>) HostInterfaceManager.getHostApplicationItf()
                                    .getGlobalMap().get("ogServices");
                            if ((notificationList == null || notificationList.size() == 0) && (FragmentSwitcher.getInstance().currentTag == null || (!FragmentSwitcher.getInstance().currentTag.equals("call_in") && !FragmentSwitcher
                                    .getInstance().currentTag.equals("call_out")))) {
                                Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyCall");
                                // The busy toast and the missed-call upload happen only while
                                // "agencyCall" is still "1". Resetting it to "0" stops a second
                                // timeout from repeating them.
                                if (obj != null && ((String) obj).equals("1")) {//一个机构都不在线，隐藏转圈，提示：全部服务忙
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ogServices");
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "0");
                                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.whole_service_busy));
                                    CommonUtils.uploadAgencyMissed();
                                }
                                LoadingDialog.dismiss();
                            }
                        }
                    }, 10000);

                } else {
                    HostInterfaceManager.getHostApplicationItf().addlog("Get Organization null!");
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
                }
            }
        }

        @Override
        public void onError(int code) {
            HostInterfaceManager.getHostApplicationItf().addlog("Get Organization failed!");
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.calling_fail));
        }
    };

    public FragmentSwitchReceiver(Activity context) {
        super();
        activity = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The "fragmentName" extra is required here. It is dereferenced without a null check.
        String name = intent.getStringExtra("fragmentName");
        HostInterfaceManager.getHostApplicationItf().addlog("rev broadcast:" + name);

        // Checked before `FragmentSwitcher` is consulted, so the ring broadcast is scheduled even
        // with no switcher. Every such broadcast posts its own runnable.
        if (name.equals("request.call.type")) {
            handler.postDelayed(callRingRunnable, 3000);
            return;
        }
        if (FragmentSwitcher.getInstance() != null) {
            try {
                // While the bind view is showing, every broadcast after "request.call.type" goes
                // to the contact screen. Any exception in this check, such as a non-Boolean value,
                // is printed and routing continues.
                Boolean boolView = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");//绑定中，不进后续activity
                if (boolView != null && boolView) {
                    bringToForeground();
                    FragmentSwitcher.getInstance().chgFragment(SubContactFragment.class.getName());
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // "callService" is consumed here whatever the bind type. Only bind type 1 actually
            // starts an agency call.
            if (name.equals("callService")) {
                if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                    handleCallService();
                }
                return;
            }

            // The bind type is reported to the desktop on every routed broadcast: 1 for bind type
            // 1 and 0 otherwise.
            if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                CommonUtils.sendBdcastToDesk(1, "com.obtenix.home.operator", "bindOperatorType");
            } else {
                CommonUtils.sendBdcastToDesk(0, "com.obtenix.home.operator", "bindOperatorType");
            }

            try {
                // If the requested name contains the real name of the fragment already showing,
                // the screen is not switched again. Only the LED and album message broadcasts are
                // sent, and then the app is brought forward. If there is no current fragment, the
                // exception is caught and routing falls through to the branches below.
                if (name.contains(((BaseFragment) FragmentSwitcher.getInstance().getFragmentByTag(FragmentSwitcher.getInstance().currentTag)).getRealName())) {
                    if (name.contains("SubLedFragment")) {
                        CommonUtils.sendBdcastToDesk(6, "com.obtenix.home.receive.msg", "msgType");
                    } else if (name.contains("SubAlbumFragment")) {
                        CommonUtils.sendBdcastToDesk(3, "com.obtenix.home.receive.msg", "msgType");
                    }
                    bringToForeground();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Names are matched with `contains` in this order, and the first match wins.
            if (name.contains("SubtituteSettingFragment")) {
                bringToForeground();
                FragmentSwitcher.getInstance().chgFragment(SettingFragment.class.getName());
            } else if (name.contains("AddEmergencyToolFragment")) {
                int vNum1 = PreferenceUtil.getInstance().getVersionNum1();
                int vNum2 = PreferenceUtil.getInstance().getVersionNum2();
                Object typeObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("usbDeviceTypeFlag");
                // The version is built as the major number followed by a two-digit minor number.
                // For 4 and 6 this gives "406", which is below 460. For 4 and 60 it gives "460",
                // which passes. When neither the version test nor the USB device flag passes, the
                // broadcast is ignored.
                String vStr = String.valueOf(vNum1) + (vNum2 < 10 ? ("0" + vNum2) : String.valueOf(vNum2));
                Integer version = Integer.valueOf(vStr);
                if (version >= 460 || typeObj != null) {
                    bringToForeground();
                    FragmentSwitcher.getInstance().chgFragment(AddEmergencyToolFragment.class.getName());
                }
            } else if (name.contains("SubContactFragment")) {
                bringToForeground();
                // Returns to the home screen unless a call_in or call_out screen is showing.
                if (FragmentSwitcher.getInstance().currentTag == null || (!FragmentSwitcher.getInstance().currentTag.equals("call_in") && !FragmentSwitcher
                        .getInstance().currentTag.equals("call_out"))) {//通话页面不能踢
                    ((FragmentSwitcher) FragmentSwitcher.getInstance()).popToHome();
                }
            } else if (name.contains("SubShop")) {
                // The shop opens only for bind type 1, and only when the "noshop" function flag is
                // off.
                if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1
                        && !CommonUtils.judgeFunction("noshop")) {
                    bringToForeground();
                    FragmentSwitcher.getInstance().chgFragment(ShopFragment2.class.getName());
                }
            } else if (name.contains("SubAlbumFragment")) {//替身相册
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNewPhoto", false);//区别有图上传来替身端
                bringToForeground();
                CommonUtils.sendBdcastToDesk(3, "com.obtenix.home.receive.msg", "msgType");
                FragmentSwitcher.getInstance().chgFragment(AlbumFragment.class.getName(), bundle);
            } else if (name.contains("MyinfoFragment")) {
                bringToForeground();
                FragmentSwitcher.getInstance().chgFragment(MyInfoFragment.class.getName());
            } else if (name.contains("SubLedFragment")) {
                bringToForeground();

                CommonUtils.sendBdcastToDesk(6, "com.obtenix.home.receive.msg", "msgType");
                // When the "amhg" function flag is on, only the foreground switch and the LED
                // message broadcast happen. With ScreenSaver "0" the LED screen is shown. Any
                // other value shows the album and first sets "needSlide" and "needBg" in the
                // global map.
                if (!CommonUtils.judgeFunction("amhg")) {
                    String type = PreferenceUtil.getInstance().getString("ScreenSaver", "0");
                    if (type.equals("0")) {
                        FragmentSwitcher.getInstance().chgFragment(SubLedFragment.class.getName());
                    } else {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSlide", "1");
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBg", true);
                        FragmentSwitcher.getInstance().chgFragment(AlbumFragment.class.getName());
                    }
                }
            } else if (name.contains("MultiMediaFragment")) {
                bringToForeground();
                FragmentSwitcher.getInstance().chgFragment(MultiMediaFragment.class.getName());
            } else if (name.contains("LocalTimerFragment")) {
                bringToForeground();
                // The medication screen replaces the remote timer screen when the "medication"
                // function flag is on.
                if(CommonUtils.judgeFunction("medication") ){
                    FragmentSwitcher.getInstance().chgFragment(MedicationFragment.class.getName());
                }else {
                    FragmentSwitcher.getInstance().chgFragment(RemoteTimerFragment.class.getName());
                }
            } else if (name.equals("request.isbind.operator")) {

            } else if (name.equals("back.home")) {
            }
        } else {
            Log.e("sub", "MasterFragmentController.getInstance() == null");
        }
    }

    /**
     * If the lowest bit of the user's option flags is set, only a desktop message of type 7 is
     * sent. Otherwise the app is brought forward and the operator list is requested, and
     * `agencyCallback` continues from there.
     */
    private void handleCallService() {
        if ((HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 1) == 1) {
            CommonUtils.sendBdcastToDesk(7, "com.obtenix.home.receive.msg", "msgType");
        } else {//获取机构列表
            bringToForeground();
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getoperatorlist", null, null, agencyCallback);
        }
    }

    /**
     * Asks the host to come to the foreground only when it reports being in the background.
     */
    private void bringToForeground() {
        if (HostInterfaceManager.getHostApplicationItf().isBackground()) {
            HostInterfaceManager.getHostApplicationItf().toForegrand();
        }
    }


}
