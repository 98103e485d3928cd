/*
 * Decodes packets from the connected board and turns each one into a host log entry, a stored
 * preference or a numbered message for a Handler that a screen registers. The packet kind is
 * chosen by the head byte. A single shared instance, created on first use, holds the Handlers, the
 * key-press timer state and the private "emergencytools" preferences. In those preferences,
 * "etlist" maps 16-byte tool ids to actions and "wdlist" keeps records waiting for upload. Key
 * presses and emergency-tool events become WDRecordBean records, uploaded through the host network
 * interface when the logged-in user's bind type is 1. readMsg is the entry point, and its messages
 * are dropped until setMsgHandler has been called.
 */
package com.renbenix.plugin.substitute.common;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.entity.EmergencyToolBean;
import com.renbenix.plugin.substitute.entity.WDRecordBean;
import com.renbenix.plugin.substitute.entity.WDRecordInfo;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageReadCommon {

    private static MessageReadCommon inst;
    /**
     * msgHandler receives the numbered messages 1 to 7 from readMsg. When emergencyHandler is set,
     * it takes every 0x3f tool id instead of the built-in handling.
     */
    private Handler msgHandler, emergencyHandler;
    /**
     * Runs the 2000 ms long-press check. It is non-null only while that check is pending, and both
     * the timer thread and the key-release branch clear it.
     */
    private Timer timerForKeyStatus;
    private long lastKeyDownTime;
    /**
     * True from the first key-down report until the key is released or the long-press timer fires,
     * so repeated key-down reports start only one timer.
     */
    private boolean lastKeyStatus = false;

    //指令上报次数限制10秒一次
    long lastBtTime = 0;

    private Gson gson = new Gson();
    /**
     * Replaced with the list parsed from "etlist" each time an emergency packet passes the 10
     * second limit.
     */
    private List<EmergencyToolBean> elist = new ArrayList<EmergencyToolBean>();
    /**
     * Opened when the instance is built, so the host application must already be available before
     * the first getInst call.
     */
    SharedPreferences ETcache = HostInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences(
            "emergencytools", android.content.Context.MODE_PRIVATE);
    SharedPreferences.Editor ETeditor = ETcache.edit();


    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static MessageReadCommon getInst() {
        if (inst == null) {
            inst = new MessageReadCommon();
        }
        return inst;
    }

    public Handler getMsgHandler() {
        return msgHandler;
    }

    public void setMsgHandler(Handler msgHandler) {
        this.msgHandler = msgHandler;
    }

    public Handler getEmergencyHandler() {
        return emergencyHandler;
    }

    public void setEmergencyHandler(Handler emergencyHandler) {
        this.emergencyHandler = emergencyHandler;
    }

    /**
     * Posts a message carrying what and obj to msgHandler; with no handler set, the message is
     * silently dropped.
     */
    private void sendMessage(int i, Object msg) {
        if (null != msgHandler) {
            Message message = new Message();
            message.what = i;
            message.obj = msg;
            msgHandler.sendMessage(message);
        }
    }

    private void sendMessage(int i) {
        if (null != msgHandler) {
            msgHandler.sendEmptyMessage(i);
        }
    }


    /**
     * Every packet is first posted as message 1 with its raw bytes and only then dispatched on the
     * head byte. A head with no case gets nothing beyond message 1, and readLength is used only
     * for logging.
     */
    public void readMsg(byte[] msg, int readLength) {
        if (readLength == 1) Log.e("sub", "readtype=" + readLength);
        str_fm_t fm = str_fm_t.parse(msg);
        sendMessage(1, msg);
        Log.e("debug", "packet.head=" + (int) fm.head + ";data=" + new String(msg));
        switch (fm.head) {
            case 0x31://解析主控板发来的序列号和版本号
                Log.w("sub", "接收到序列号");
                HostInterfaceManager.getHostApplicationItf().addlog("rbl:sn");
                // Body bytes 0 to 11 form the serial number and bytes 14 and 15 the version pair;
                // bytes 12 and 13 are not read.
                byte[] a1 = new byte[12];
                for (int i = 0; i < 12; i++)//取前12个字节做序列号
                    a1[i] = fm.body[i];
                String serialNum = new String(a1);
                Log.e("debug", "sn=" + serialNum);
                byte cur_14 = fm.body[14];
                byte cur_15 = fm.body[15];
                // The version pair is rewritten only when either byte differs from what is stored,
                // while the serial number is stored every time, and then message 2 is posted.
                if (cur_14 != PreferenceUtil.getInstance().getVersionNum1() || cur_15 != PreferenceUtil.getInstance().getVersionNum2()) {
                    //存本地 更新设备信息
                    PreferenceUtil.getInstance().setString("VersionNum1", cur_14 + "");
                    PreferenceUtil.getInstance().setString("VersionNum2", cur_15 + "");
                }
                PreferenceUtil.getInstance().setDevSN(serialNum);
                sendMessage(2);
                break;
            case 0x33:
                Log.w("sub", "调准角度倾角完成！");
                HostInterfaceManager.getHostApplicationItf().addlog("adjang ok");
                break;
            case 0x35://主板回执 0x30:NB 其他:HB
                // A first body byte of 0x30 means NB (message 4); any other value means HB
                // (message 3).
                boolean highState = fm.body[0] == 0x30 ? false : true;
                if (highState) {
                    HostInterfaceManager.getHostApplicationItf().addlog("HB");
                    sendMessage(3);
                } else {
                    HostInterfaceManager.getHostApplicationItf().addlog("NB");
                    sendMessage(4);
                }
                break;
            case 0x37:
                // A first body byte of 0x30 means the key was released; any other value means it
                // was pressed.
                boolean keyDown = fm.body[0] == 0x30 ? false : true;
                if (keyDown) {
                    Log.w("main", "按下");
                    HostInterfaceManager.getHostApplicationItf().addlog("btn down");
                    if (!lastKeyStatus) {
                        lastKeyDownTime = System.currentTimeMillis();
                        lastKeyStatus = true;
                        timerForKeyStatus = new Timer();
                        // If the key is still held 2000 ms after the first press, a record of type
                        // "7" is uploaded, using the device serial number as both id and name, and
                        // message 5 is posted.
                        timerForKeyStatus.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Locks the same object as the release branch, so only one side
                                // cancels the timer and nulls the field; whichever comes second
                                // finds it null and does nothing.
                                synchronized (MessageReadCommon.this) {
                                if (timerForKeyStatus != null) {
                                    lastKeyStatus = false;
                                    timerForKeyStatus.cancel();
                                    timerForKeyStatus = null;
                                    SimpleDateFormat df = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss");//设置日期格式
                                    WDRecordBean o = new WDRecordBean(PreferenceUtil.getInstance().getDevSN(),
                                            PreferenceUtil.getInstance().getDevSN(), "7",
                                            df.format(new Date()));
                                    uploadWDRecord(o);
                                    sendMessage(5);
                                }
                                }
                            }
                        }, 2000);
                    }
                } else {
                    Log.w("按钮", "放开");
                    HostInterfaceManager.getHostApplicationItf().addlog("btn up");
                    lastKeyStatus = false;
                    synchronized (this) {
                        // A release within 2000 ms cancels the pending timer and posts message 6.
                        // For example, down at 0 ms and up at 1500 ms gives message 6, while up at
                        // 2500 ms finds the timer already fired (message 5 sent) and the field
                        // null.
                        if ((System.currentTimeMillis() - lastKeyDownTime) < 2000 && timerForKeyStatus != null) {
                            timerForKeyStatus.cancel();
                            timerForKeyStatus = null;
                            sendMessage(6);
                        }
                    }
                    // A release also brings the host to the foreground when it is in the
                    // background and the desk package is not installed.
                    if (HostInterfaceManager.getHostApplicationItf().isBackground() && !CommonUtils.deskIsInstalled(FragmentSwitcher.getInstance().getOwner())) {
                        HostInterfaceManager.getHostApplicationItf().toForegrand();
                    }
                }
                break;
            case 0x3f:
                int versionNum1 = PreferenceUtil.getInstance().getVersionNum1();
                int versionNum2 = PreferenceUtil.getInstance().getVersionNum2();
                Object object = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("usbDeviceTypeFlag");
                // Joins the version pair with the second number padded to two digits: 4 and 6 give
                // "406", which is 406, and 4 and 60 give 460. Below 460, packets are ignored
                // unless a 0x46 packet has already stored usbDeviceTypeFlag.
                int versionNum = Integer.valueOf(versionNum1 +
                        (versionNum2 < 10 ? "0" + versionNum2 : versionNum2 + ""));
                if (versionNum < 460 && object == null) {
                    break;
                }
                byte[] bt = new byte[16];
                for (int i = 0; i < 16; i++)
                    bt[i] = fm.body[i];
                // The first 16 body bytes become a 32-character lowercase hex id, matched against
                // the stored tool ids.
                String hex = bytes2hex(bt);
                // A registered emergencyHandler gets the id as message 0, with no rate limit and
                // no lookup in the stored list.
                if (emergencyHandler != null) {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = hex;
                    emergencyHandler.sendMessage(message);
                } else {
                    //这里判断时间间隔为10s 上报指令
                    if ((System.currentTimeMillis() - lastBtTime) >= 10000) {
                        HostInterfaceManager.getHostApplicationItf().addlog("Emergency msg:" + hex);
                        lastBtTime = System.currentTimeMillis();
                        Type historytype = new TypeToken<ArrayList<EmergencyToolBean>>() {
                        }.getType();
                        elist = gson.fromJson(ETcache.getString("etlist", ""), historytype);
                        SimpleDateFormat df = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");//设置日期格式
                        // The null and size checks skip the whole block, including the write-back,
                        // when nothing usable was stored.
                        if (elist != null && elist.size() > 0) {
                            for (int j = 0; j < elist.size(); j++) {
                                // Every entry with a matching id is handled, so duplicate ids
                                // trigger their actions more than once. During a call the method
                                // returns at once, after lastBtTime has already been updated.
                                if (elist.get(j).getId().equals(hex)) {
                                    //通话中不处理，也不保存列表
                                    if (isCall()) return;
                                    // An entry without a type defaults to type "1" with a non-null
                                    // name and the current time, and that default is saved back
                                    // with the list below.
                                    if (elist.get(j).getType() == null) {
                                        elist.get(j).setName(elist.get(j).getName() == null ? "" : elist.get(j).getName());
                                        elist.get(j).setType("1");
                                        elist.get(j).setTime(df.format(new Date()));
                                    }
                                    // Type "1" posts message 5, type "2" logs HB and posts message
                                    // 7, and types "4", "5" and "6" send an SMS naming the entry;
                                    // any other type is only recorded.
                                    switch (elist.get(j).getType()) {
                                        //一键呼叫
                                        case "1":
                                            sendMessage(5);
                                            break;
                                        //高压电
                                        case "2":
                                            HostInterfaceManager.getHostApplicationItf().addlog("HB");
                                            sendMessage(7);
                                            break;
                                        //燃气
                                        case "4":
                                            SendSmsUtils.sendRQSms(elist.get(j).getName());
                                            break;
                                        case "5":
                                            SendSmsUtils.sendYWSms(elist.get(j).getName());
                                            break;
                                        case "6":
                                            SendSmsUtils.sendLMSms(elist.get(j).getName());
                                            break;
                                    }
                                    WDRecordBean wdRecordBean = new WDRecordBean(elist.get(j).getId(), elist.get(j).getName(), elist.get(j).
                                            getType(), df.format(new Date()));
                                    uploadWDRecord(wdRecordBean);
                                }
                            }
                            // The whole list is written back even when no id matched.
                            ETeditor.putString("etlist", gson.toJson(elist)).commit();
                        }
                    }
                }
                break;
            case 0x46:
                try {
                    // Body byte 15 is stored as usbDeviceTypeFlag, which lets 0x3f packets through
                    // whatever the version.
                    byte cur_frontFlag = fm.body[15];
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("usbDeviceTypeFlag", (int) cur_frontFlag);
                    HostInterfaceManager.getHostApplicationItf().addlog("usbDeviceTypeFlag" + (int) cur_frontFlag);
                    // If the contact screen is showing, its USB icon is refreshed to reflect the
                    // new flag.
                    if (null != FragmentSwitcher.getInstance() && SubContactFragment.class.getName().equals(FragmentSwitcher.getInstance().currentTag)) {
                        SubContactFragment fragment = (SubContactFragment) FragmentSwitcher.getInstance().getFragmentByTag(SubContactFragment.class.getName());
                        fragment.refreshUsbIcon();
                    }

                    // Any 0x46 packet forces the BLE state to 7.
                    if (BleConnectManager.getInstance().getBleState() != 7) {
                        BleConnectManager.getInstance().setBleState(7);
                    }
                    Log.e("debug", "boardFlag=" + cur_frontFlag);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Treats the current fragment tag "call_in" or "call_out" as being in a call.
     */
    private boolean isCall() {
        return FragmentSwitcher.getInstance().currentTag != null && (FragmentSwitcher.getInstance().currentTag.equals("call_in") || FragmentSwitcher.getInstance().currentTag.equals("call_out"));
    }

    /**
     * 上传记录
     */
    private void uploadWDRecord(final WDRecordBean o) {
        // Without a logged-in user whose bind type is 1, the record is neither stored nor sent.
        if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
            if (HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                final Type historytype = new TypeToken<ArrayList<WDRecordBean>>() {
                }.getType();
                // The new record is appended to the pending "wdlist" and saved before the request,
                // so the whole pending list is sent each time and stays stored if the request
                // fails.
                List<WDRecordBean> list = gson.fromJson(ETcache.getString("wdlist", ""), historytype);
                if (list == null) list = new ArrayList<>();
                list.add(o);
                ETeditor.putString("wdlist", gson.toJson(list)).commit();
                WDRecordInfo wdRecordInfo = new WDRecordInfo();
                wdRecordInfo.setWdRecordList(list);
                // Captures this exact list, so the success callback removes only the records that
                // went into this request.
                final List<WDRecordBean> sent = list;
                ResultCallback cb = new ResultCallback() {
                    @Override
                    public void processMessage(String message) {
                        Log.e("sub", "uploadsuc=" + message);
                        try {
                            // On success the records sent are moved to "uploaded_wdlist"; records
                            // added while the request was running stay in "wdlist".
                            CommonUtils.markWDRecordsUploaded(ETcache, sent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PreferenceUtil.getInstance().setString("ignoreCode", "");
                    }

                    @Override
                    public void onError(int errorCode) {
                        Log.e("sub", "error=" + errorCode);
                        PreferenceUtil.getInstance().setString("ignoreCode", "");
                    }
                };
                cb.setIsFaultTolerant(true);
                // ignoreCode stays "1" while the request is in flight; both the success and the
                // error callbacks reset it to an empty value.
                PreferenceUtil.getInstance().setString("ignoreCode", "1");
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/uploadwdrecordlist", "wdrecordinfo", wdRecordInfo, cb);
            }
        }
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first. The 0x0f mask removes sign
     * extension, so byte -1 gives 15 twice ("ff"), and {0x1a, 0x05} gives "1a05".
     */
    public static String bytes2hex(byte[] bytes) {
        final String HEX = "0123456789abcdef";
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for (byte b : bytes) {
            sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
        }

        return sb.toString();
    }

}
