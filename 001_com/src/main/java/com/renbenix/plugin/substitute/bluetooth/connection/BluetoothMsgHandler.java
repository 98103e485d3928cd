/*
 * Turns numbered messages into app actions: timer checks, heartbeat bookkeeping, device login
 * after a serial number arrives, screen wake-ups, a one-key help call and main-button presses. One
 * handler instance lives in the host's global map under the key "BluetoothMsgHandler". bind
 * creates or reuses that instance and attaches a screen's StatusListener, and getHandler gives the
 * same instance to senders. Most cases read and write flags in that shared map, the preference
 * store and the FragmentSwitcher's current tag, so what they do depends on which screen is
 * showing. Cases 3 and 7 share lastTime, so each acts only when 60000 ms have passed since
 * lastTime was last set.
 */
package com.renbenix.plugin.substitute.bluetooth.connection;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.CheckNotification;
import com.renbenix.plugin.substitute.InitPluginService;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugin.substitute.common.SendSmsUtils;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment.BlackFragment;
import com.renbenix.plugin.substitute.fragment.CallFragment;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.fragment3.SubLedFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.wdmj.fragment.WDMJCallFragment;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.TimeUtil;
import com.renbenix.util.WakeLockMgr;
import com.obtenix.qmsdk.QMCoreApi;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BluetoothMsgHandler extends Handler {
    private static final String keyname = "BluetoothMsgHandler";
    private static BleConnectManager stateManager;
    /**
     * Time in milliseconds when case 3 or case 7 last passed its 60000 ms throttle. The starting
     * value 0 lets the first such message pass at once.
     */
    long lastTime = 0;
    private StatusListener listener;

    public void setLastTime(long t) {
        lastTime = t;
    }

    /**
     * On the first call, the new handler gets the listener and no refresh happens. On later calls,
     * a different listener (null included) replaces the old one. A non-null listener is then told
     * the state at once: BLE state 3 refreshes its view and data, and any other state shows
     * offline. Passing the same listener again changes nothing.
     */
    public static Handler bind(StatusListener lis) {
        BluetoothMsgHandler handler = (BluetoothMsgHandler) HostInterfaceManager.getHostApplicationItf()
        .getGlobalMap().get(keyname);

        stateManager = BleConnectManager.getInstance();
        if (null == handler) {
            handler = new BluetoothMsgHandler();
            handler.listener = lis;
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put(keyname, handler);
        } else {
            if (handler.listener != lis) {
                handler.listener = lis;
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put(keyname, handler);
                //如果蓝牙已经连接上则刷新主界面，否则显示离线状态

                if (null != lis) {
                    if (3 == BleConnectManager.getInstance().getBleState()) {
                        lis.refreshView();
                        lis.refreshData();
                    } else {
                        lis.showOffline();
                    }
                }
            }
        }

        // Reads the instance back from the map instead of returning the local variable, so the
        // caller gets whatever entry the map holds.
        return (Handler) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get(keyname);
    }

    @Override
    public void handleMessage(Message msg) {
        // A number with no case, such as 4, matches nothing and is ignored.
        switch (msg.what) {
            case 0: {
                HostInterfaceManager.getHostApplicationItf().checkTimerThread();
            }
            break;
            //heartbeat succeeded: reset the fail count.
            case 1: {
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("bluetoothHeartBeatFailCount",
                        0);
            }
            break;
            // Runs only while the "isFirstGetSN" flag is in the global map, and then removes it.
            // One serial number therefore triggers the login logic once, until something sets the
            // flag again.
            case 2:
                if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isFirstGetSN") != null) {

                    // The success toast is skipped while an incoming or outgoing call screen is
                    // showing, and also when no tag is set.
                    if (FragmentSwitcher.getInstance().currentTag != null &&
                            !FragmentSwitcher.getInstance().currentTag.equals("call_in") &&
                            !FragmentSwitcher.getInstance().currentTag.equals("call_out")) {
                        HostInterfaceManager.getHostApplicationItf().toast(HostMethodUtils.get_app_name() + StringResolver.resolve(R.string.mainframe_auth_success));
                    }
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isFirstGetSN");

                    if (listener != null) {
                        listener.refreshView();
                        listener.refreshData();
                    }
                    // Stays 0 unless the current user reports online value 2. A 0 forces the
                    // credentials to be written again and a fresh login below.
                    int onlineflag = 0;
                    String devSN = PreferenceUtil.getInstance().getDevSN();

                    // Credentials are handled only in the "obtenix.device" start mode. Other modes
                    // stop after the refresh above.
                    if (PluginCommon.start_mode.equals("obtenix.device")) {
                        if (HostInterfaceManager.getHostApplicationItf().get_me() != null &&
                                HostInterfaceManager.getHostApplicationItf().get_me().getUser_online() == 2) {
                            onlineflag = 1;
                        } else {
                            // When the user is not online, message 4 with obj 1 is sent to
                            // InitPluginService's handler, if that handler exists.
                            if (null != InitPluginService.messageHandler) {
                                Message msg1 = new Message();
                                msg1.what = 4;
                                msg1.obj = 1;
                                InitPluginService.messageHandler.sendMessage(msg1);
                            }

                        }

                        // The serial splits into an identity and a four-character password. For
                        // "AB12345678", id is "AB1234" and pwd is "5678". The serial needs at
                        // least four characters for these substrings.
                        String id = devSN.substring(0, devSN.length() - 4);
                        String pwd = devSN.substring(devSN.length() - 4);

                        String identify = PreferenceUtil.getInstance().getIdentity();
                        String password = PreferenceUtil.getInstance().getPassword();

                        // No stored identity means first use: the split serial is saved and the
                        // device registers through the "contactview" fragment in the global map,
                        // if it is present.
                        if (identify.isEmpty()) { //new register
                            PreferenceUtil.getInstance().setIdentify(devSN.substring(0, devSN.length() - 4));
                            PreferenceUtil.getInstance().setPassword(devSN.substring(devSN.length() - 4));
                            SubContactFragment contact = (SubContactFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
                            if (contact != null) {
                                contact.registerDevice();
                            }

                        } else {
                            // A changed serial or an offline user saves the split serial again and
                            // logs in. Only a matching pair with an online user moves on to
                            // refreshing the contact screen.
                            if (!(id.equals(identify) && pwd.equals(password)) || onlineflag == 0) {//modify the id
                                PreferenceUtil.getInstance().setIdentify(devSN.substring(0, devSN.length() - 4));
                                PreferenceUtil.getInstance().setPassword(devSN.substring(devSN.length() - 4));
                                SubContactFragment contact = (SubContactFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
                                if (contact != null) {
                                    contact.login();
                                }

                            } else {
                                // The contact screen is refreshed only when it is the current
                                // fragment, and onShow runs on the owner activity's UI thread.
                                if (FragmentSwitcher.getInstance().currentTag != null &&
                                        FragmentSwitcher.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                                    FragmentSwitcher.getInstance().getOwner().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((SubContactFragment) FragmentSwitcher.
                                                    getInstance().getFragmentByTag(SubContactFragment.class.getName())).onShow();
                                        }
                                    });

                                }
                            }
                        }
                    }
                }
                break;
            case 3: {
                // This throttle is shared with case 7. For example, a case 7 at time t followed by
                // a case 3 at t+30000 ms leaves the case 3 without effect.
                if (System.currentTimeMillis() - lastTime >= 60000) {
                    setLastTime(System.currentTimeMillis());
                    Activity ac = (Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that");
                    if (ac != null) {

                        // 3_00000 is the same value as 300_000. It is used when the map holds no
                        // battery status.
                        int value = 3_00000;
                        // Battery status 1 gives the shortest wake value, 10_000. Status 2 gives
                        // 30_000, and any other value gives 300_000. ChargingHandler writes these
                        // statuses into the map.
                        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus") != null) {
                            int batterystatus = (int) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus");
                            if (batterystatus == 1) {
                                value = 10_000;
                            } else if (batterystatus == 2) {
                                value = 30_000;
                            } else {
                                value = 300_000;
                            }
                        }

                        // The screen is woken only when the "BrightscreenWay" preference is "0",
                        // which is also its default.
                        if (PreferenceUtil.getInstance().getString("BrightscreenWay", "0").equals("0")) {
                            WakeLockMgr.getInst(ac).showScreen(value);
                        }
                    }
                }
            }
            break;
            case 5: {

                // s is the contact chosen for the one-key call. A null s leads to the SMS and
                // message branch at the end.
                FriendInfo s = HostInterfaceManager.getHostApplicationItf().oneKeyRequestVideoCall();

                List<FriendInfo> list = new ArrayList<>();
                FriendInfo agencySer = null;
                if (s != null) {
                    // Agency services are looked at only when s's phone field matches the current
                    // user's service provider flag. agencySer becomes the first listed service
                    // that has a topic, and stays null if none has one.
                    if (s.getUser_tel().trim().equals(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()).trim())) {//离线代理服务集合,第一个担任代理的在线服务
                        list = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
                        if (list != null && list.size() > 0) {
                            for (FriendInfo info : list) {
                                if (info.getTopic_tome() != null) {
                                    agencySer = info;
                                    break;
                                }
                            }

                        }
                    }
                }

                // A type 1 contact matching the provider flag, with option bit 0 set, ends in a
                // "no service" toast instead of a call. When the app is in the background, a type
                // 7 broadcast also goes to the desk.
                if (s != null && s.getUser_type() == 1 && s.getUser_tel().equals(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag())) &&
                        (HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 1) == 1) {
                    PreferenceUtil.getInstance().setString("ignoreCode", "0");
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.no_service));
                    if (HostInterfaceManager.getHostApplicationItf().isBackground()) {
                        CommonUtils.sendBdcastToDesk(7, "com.obtenix.home.receive.msg", "msgType");
                    }
                } else {
                    //唤醒主界面
                    bringToFront();

                    SendSmsUtils.sendSmsToECP();
                    // A non-null agencySer means list came from "agencyService" and is non-empty,
                    // so the size check inside always passes.
                    if (agencySer != null) {//该代理在线
                        if (list != null && list.size() > 0) { //对所有的代理服务人呼出
                            // agencyCall "1" marks the agency request as pending for the timeout
                            // check below.
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "1");
                            for (FriendInfo friend : list) {
                                if (friend.getTopic_tome() == null) {
                                    continue;
                                }
                                // Each agency service that has a topic gets a type 1012
                                // notification with the user's id and topics. The "xjb" device
                                // status is added only at BLE state 3.
                                CheckNotification notification = new CheckNotification();
                                notification.setNotify_type(1012);
                                notification.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                                notification.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                                notification.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                                if (BleConnectManager.getInstance().getBleState() == 3) {
                                    notification.setDev_status("xjb");
                                }

                                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(friend.getTopic_tome(), notification);

                            }
                            LoadingDialog.show("");
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("startTime", new Date());
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSendText", true);
                            // new Handler() uses the looper of the thread handling this message,
                            // so the 10000 ms timeout runs there.
                            Handler loadhandler = new Handler();
                            loadhandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // After 10 s, an empty or missing "ogServices" entry while no
                                    // call screen is showing counts as no answer. A pending agency
                                    // flag is then cleared, with a busy toast and a missed-request
                                    // upload. The loading dialog closes and judgeSend sends an SOS
                                    // text even when the flag was not "1".
                                    List<FriendInfo> list = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                                    if (list == null || list.size() == 0) {
                                        if (FragmentSwitcher.getInstance().currentTag == null || (!FragmentSwitcher.getInstance().currentTag.equals("call_in") && !FragmentSwitcher.getInstance().currentTag.equals("call_out"))) {
                                            Object agencyFlag = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyCall");
                                            if (agencyFlag != null && ((String) agencyFlag).equals("1")) {
                                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ogServices");
                                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "0");
                                                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.whole_service_busy));
                                                //存入请求超时的Log
                                                CommonUtils.uploadAgencyMissed();
                                            }
                                            LoadingDialog.dismiss();
                                            //超时后发送求救短信
                                            String messageToSend = StringResolver.resolve(R.string.pre_sos_sms) + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + StringResolver.resolve(R.string.suffix_sos_sms);
                                            CommonUtils.judgeSend(messageToSend);
                                        }
                                    }
                                }
                            }, 10000);

                        }
                    } else if (s != null) {
                        // With no online agency service, s becomes the selected friend and an
                        // outgoing call screen opens. The WDMJ variant is used when the "wdmj"
                        // function is on.
                        HostInterfaceManager.getHostApplicationItf().set_selFriend(s);
                        CallFragment callf = CommonUtils.judgeFunction("wdmj") ? WDMJCallFragment.createInstance(s) : CallFragment.createInstance(s);
                        if (callf == null) {
                            // A null fragment is logged and the message is dropped before any
                            // screen switch.
                            HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                            return;
                        }
                        callf.setCallOut(true);
                        FragmentSwitcher.getInstance().chgFragment("call_out");
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSendText", true);
                    } else {
                        // With no contact at all, the owner message is turned off and the SOS text
                        // built from the user's name is sent.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSendOwer", false);
                        //报警发送
                        CommonUtils.sendSmsAndMsgToAnim(StringResolver.resolve(R.string.pre_sos_sms) + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + StringResolver.resolve(R.string.suffix_sos_sms));
                    }
                }
            }
            break;
            case 6:
                // Each press wakes the screen whatever the "BrightscreenWay" preference says, then
                // acts on the current screen.
                Activity ac = (Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that");
                if (ac == null) {
                    HostInterfaceManager.getHostApplicationItf().addlog("DEV_BL_MAINBUTTON_SHORTPRESS:ac==null");
                    return;
                }
                int value = 3_00000;
                // Like cases 3 and 7, a missing battery status entry keeps the 300_000 default.
                Object batteryObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus");
                int batterystatus = batteryObj != null ? (int) batteryObj : 0;
                if (batterystatus == 1) {
                    value = 10_000;
                } else if (batterystatus == 2) {
                    value = 30_000;
                } else {
                    value = 300_000;
                }
                WakeLockMgr.getInst(ac).showScreen(value);
                // On an outgoing call the press hangs up. On an incoming call it hangs up if
                // already answering, and answers otherwise. Both cases need a "call_frag" entry in
                // the map.
                if (FragmentSwitcher.getInstance().currentTag.equals("call_out")) {
                    CallFragment callSub = (CallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
                    if (callSub != null) {
                        QMCoreApi.byeAll();
                    }

                } else if (FragmentSwitcher.getInstance().currentTag.equals("call_in")) {
                    CallFragment callSub = (CallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
                    if (callSub != null) {
                        if (callSub.isAnswering()) {
                            QMCoreApi.byeAll();
                        } else {
                            callSub.acceptCall();
                        }
                    }
                } else if (FragmentSwitcher.getInstance().currentTag.equals(
                        SubContactFragment.class.getName())) {
                    // The contact screen goes home only when the desk is installed; otherwise the
                    // press does nothing more.
                    if (CommonUtils.deskIsInstalled(FragmentSwitcher.getInstance().getOwner())) {
                        CommonUtils.xjbBackToHome();
                    }
                } else if (FragmentSwitcher.getInstance().currentTag.equals(SubLedFragment.class.getName())) {
                    if (CommonUtils.deskIsInstalled(FragmentSwitcher.getInstance().getOwner())) {
                        CommonUtils.xjbBackToHome();
                    } else {
                        FragmentSwitcher.getInstance().chgFragment("back");
                    }
                } else if (!FragmentSwitcher.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                    FragmentSwitcher.getInstance().chgFragment("back");
                }

                break;
            case 7:
                // lastTime is shared with case 3, so a pass here also holds case 3 off for the
                // next 60000 ms.
                if (System.currentTimeMillis() - lastTime >= 60000) {
                    setLastTime(System.currentTimeMillis());
                    //异常状态检测
                    if (isInExceptionPeriod()) {
                        // Each passing message inside the exception period adds one to the stored
                        // count. This happens before the call check, so a running call does not
                        // stop the counting.
                        int someone = PreferenceUtil.getInstance().getSomneoneCount() + 1;
                        PreferenceUtil.getInstance().setSomneoneCount(someone);
                    }
                    // During a call, the handler returns after counting and leaves the screen as
                    // it is.
                    if (FragmentSwitcher.getInstance().currentTag != null && (FragmentSwitcher.getInstance().currentTag.equals("call_in") || FragmentSwitcher.getInstance().currentTag.equals("call_out"))) {
                        return;
                    }
                    Activity mainActivity = (Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that");
                    if (mainActivity != null) {
                        // Unlike case 3, statuses other than 1 and 2 keep 3_00000 here, which is
                        // the same 300_000.
                        int screenValue = 3_00000;
                        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus") != null) {
                            int bs = (int) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus");
                            if (bs == 1) {
                                screenValue = 10_000;
                            } else if (bs == 2) {
                                screenValue = 30_000;
                            }
                        }
                        if (PreferenceUtil.getInstance().getString("BrightscreenWay", "0").equals("0")) {
                            WakeLockMgr.getInst(mainActivity).showScreen(screenValue);
                        }

                    }
                }
                break;
        }
    }

    /**
     * 接收到指令之后切换到最前端
     */
    private void bringToFront() {
        // Photo play state is set before any screen change.
        CommonUtils.setPhotoPlayState();
        // On the black screen, the needBackDesk flag is stored and showScreen(0) is called.
        if (FragmentSwitcher.getInstance().currentTag.equals(BlackFragment.class.getName())) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk", true);
            WakeLockMgr.getInst(FragmentSwitcher.getInstance().getOwner()).showScreen(0);
        }
        // The app is brought to the foreground only when the desk is installed and the app is in
        // the background.
        if (CommonUtils.deskIsInstalled(FragmentSwitcher.getInstance().getOwner()) && HostInterfaceManager.getHostApplicationItf().isBackground()) {
            HostInterfaceManager.getHostApplicationItf().toForegrand();
        }
    }

    /**
     * Returns the instance stored by bind, or null before the first bind.
     */
    public static Handler getHandler() {
        return (Handler) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get(keyname);
    }

    /**
     * 检测当前时间是不是在异常时间段内
     */
    private boolean isInExceptionPeriod(){
        // The stored start and end values are multiplied by 1000L, which treats them as seconds,
        // before TimeUtil reduces them.
        long start = PreferenceUtil.getInstance().getExceptionStartTime()*1000L;
        long end = PreferenceUtil.getInstance().getExceptionEndTime()*1000L;
        int startMinute = TimeUtil.getMuniteForDay(start);
        int endMinute = TimeUtil.getMuniteForDay(end);
        int currentMinute = TimeUtil.getMuniteForDay(new Date().getTime());
        // Both bounds are inclusive. If start, end and now give 480, 600 and 540, the result is
        // true; a current value of 601 gives false.
        if (currentMinute >= startMinute && currentMinute <= endMinute){
            return true;
        }
        return false;
    }
}
