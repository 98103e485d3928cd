/*
 * Handles message batches that the messaging SDK delivers as a JSON array. It first brings the app
 * forward, lights a black screen or resets the service staff page, then parses the batch into
 * MsgInfo objects and routes each one by start mode and message type. In substitute.master and
 * obtenix.phone modes, order messages (type 10) become an OrderStateNotify saved in preferences.
 * Every other message of a handled type becomes an unread VideoHistory row, with pictures
 * collected in newPics and other types prepended to the host's shared "new_msg_list". After the
 * loop, the hasConver, hasRepair and hasNewPhotos flags decide tip sounds, per-sender MsgNotify
 * records, fragment refreshes and screen switches, with most UI work posted through runOnUiThread.
 */
package com.renbenix.plugin.substitute.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.common.bean.MsgInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.OrderStatusChangeMessageUtil;
import com.renbenix.plugin.substitute.entity.MsgNotify;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.entity.OrderStateNotify;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.util.PictureSaver;
import com.renbenix.plugin.substitute.fragment.BlackFragment;
import com.renbenix.plugin.substitute.fragment.NotifyFragment;
import com.renbenix.plugin.substitute.fragment2.ServiceStaffFragment;
import com.renbenix.plugin.substitute.fragment2.ContactFragment;
import com.renbenix.plugin.substitute.fragment2.MasterHistoryFragment;
import com.renbenix.plugin.substitute.fragment3.AlbumFragment;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.fragment3.SubLedFragment;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.FileDeliver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;
import com.obtenix.qmsdk.listener.Conversation;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no fields, so each batch is handled on its own and all shared state lives in the host
 * global map, PreferenceUtil and FragmentSwitcher.
 */
public class IncomingMessageListener implements Conversation.getMsgListener {

    @Override
    public void getMessage(String ss) {
        Log.e("sub", "ss=" + ss);
        // 未安装桌面且处于后台时，回到前台
        if (!(FragmentSwitcher.getInstance() != null && FragmentSwitcher.getInstance().getOwner() != null
                && CommonUtils.deskIsInstalled(FragmentSwitcher.getInstance().getOwner()))
                && HostInterfaceManager.getHostApplicationItf().isBackground()) {
            // When FragmentSwitcher or its owner is null, the desk check counts as not installed,
            // so a backgrounded app is still brought forward.
            HostInterfaceManager.getHostApplicationItf().toForegrand();
        }
        // 当前显示黑屏，则手动点亮屏幕
        if (FragmentSwitcher.getInstance() != null && FragmentSwitcher.getInstance().currentTag != null
                && FragmentSwitcher.getInstance().currentTag.equals(BlackFragment.class.getName())) {
            // Runs only while BlackFragment is the current tag, so the screen is lit before any
            // page switch below.
            WakeLockMgr.getInst(FragmentSwitcher.getInstance().getOwner()).showScreen(0);
        }
        // Resets the service staff page to its first tab before the batch is processed, so a later
        // refreshOrderCount acts on that tab.
        if (FragmentSwitcher.getInstance() != null && FragmentSwitcher.getInstance().currentTag != null
                && FragmentSwitcher.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())) {
            ((ServiceStaffFragment) FragmentSwitcher.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName())).resetToFirstTab();
        }
        // 处理消息
        handleMessageList(ss);
    }

    @Override
    public void getMessageError(int i) {
        // Only logs the SDK error code; no retry or UI change follows.
        HostInterfaceManager.getHostApplicationItf().addlog("get message error:" + i);
    }

    /**
     * Walks the batch once to record messages and set the three flags, then does all tips,
     * notifications and UI updates from the flags, so a batch of many messages refreshes the
     * screen once.
     */
    private void handleMessageList(String msgjlist) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds MsgInfo
        // objects rather than maps.
        List<MsgInfo> msglist = JsonUtils.jsonToList(msgjlist, new com.google.gson.reflect.TypeToken<List<MsgInfo>>() {
        }.getType());
        // This is the host-owned list shared through the global map; when it is null, non-picture
        // messages are still written to history but not queued, and they do not set hasConver.
        List<MsgInfo> msgList = (List<MsgInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("new_msg_list");
        // hasConver drives the tip and refresh step, hasRepair marks that an order message was
        // seen, and hasNewPhotos drives the picture step.
        boolean hasConver = false, hasRepair = false, hasNewPhotos = false;
        // A LinkedList is used because it is Serializable, which the Bundle passed to
        // AlbumFragment and the "picList" entry both depend on.
        LinkedList<MsgInfo> newPics = new LinkedList<MsgInfo>();
        for (MsgInfo msg : msglist) {
            // Order messages in master or phone mode stop here and never reach history; in every
            // other mode type 10 goes to the else branch.
            if ((PluginCommon.start_mode.equals("substitute.master") || PluginCommon.start_mode.equals("obtenix.phone")) && msg.getMsg_type() == 10) {
                hasConver = true;
                hasRepair = true;
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needShowTip", true);
                // Read outside the try so the preference key is the user's id as text, e.g. id
                // 1001 gives key "1001".
                long id = HostInterfaceManager.getHostApplicationItf().get_me().getId();
                // A parse or lookup failure is swallowed, but needShowTip and both flags are
                // already set and the UI refresh below is still posted.
                try {
                    OrderInfo orderinfo = JsonUtils.jsonToBean(msg.getMsg_content(), OrderInfo.class);
                    String string;
                    // User categories 3 and 4 get the TYPE_SERVICE_STAFF_CLIENT text and everyone
                    // else gets TYPE_CHILD_CLIENT; the history branch uses TYPE_DEVICE_CLIENT.
                    if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 3 || HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 4) {
                        string = OrderStatusChangeMessageUtil.getNotificationMesage(OrderStatusChangeMessageUtil.TYPE_SERVICE_STAFF_CLIENT,
                                orderinfo.getOrder_status(), orderinfo.getProduct_name());
                    } else {
                        string = OrderStatusChangeMessageUtil.getNotificationMesage(OrderStatusChangeMessageUtil.TYPE_CHILD_CLIENT,
                                orderinfo.getOrder_status(), orderinfo.getProduct_name());
                    }
                    // Holds only the last order status in the batch, since each order message
                    // overwrites it.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("orderType", orderinfo.getOrder_status());

                    OrderStateNotify notify = new OrderStateNotify();
                    notify.setId(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                    notify.setOrderStatus(orderinfo.getOrder_status());
                    notify.setOrderTxt(string);

                    String jsonStr = JsonUtils.objectToJson(notify);
                    // Later order messages in the same batch overwrite this entry, so only the
                    // newest order state is kept per user.
                    PreferenceUtil.getInstance().setString(id + "", jsonStr);
                } catch (Exception e) {

                }
                // The order count is refreshed on the UI thread and only while an owner activity
                // exists.
                if (FragmentSwitcher.getInstance() != null && FragmentSwitcher.getInstance().getOwner() != null) {
                    FragmentSwitcher.getInstance().getOwner().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Requires the "serviceapp" function and the service staff page to be
                            // current at the time the runnable runs.
                            if (CommonUtils.judgeFunction("serviceapp")) {
                                if (FragmentSwitcher.getInstance().currentTag != null
                                        && FragmentSwitcher.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())) {
                                    ((ServiceStaffFragment) FragmentSwitcher.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName())).refreshOrderCount();
                                }
                            }

                        }
                    });
                }

            } else {
                VideoHistory history = new VideoHistory();
                if (CommonUtils.isAgencyService(msg.getSender_uid())) { //客服ID统一为-2
                    history.setContactid("-2");
                } else {
                    history.setContactid(msg.getSender_uid() + "");
                }
                history.setTime(msg.getTime());
                // Defaults for a non-video message; only type 8 replaces the empty file name
                // below.
                history.setDuration(0);
                history.setVideomessagefile("");
                if (msg.getMsg_type() == 10) { //订单消息，内容转为通知文字
                    try {
                        OrderInfo orderInfo = JsonUtils.jsonToBean(
                                msg.getMsg_content(), OrderInfo.class);
                        // If parsing fails the content stays unset, while the row is still written
                        // with history type 8.
                        history.setMsg_content(OrderStatusChangeMessageUtil.getNotificationMesage(
                                OrderStatusChangeMessageUtil.TYPE_DEVICE_CLIENT, orderInfo.getOrder_status(), orderInfo.getProduct_name()));
                    } catch (Exception e) {
                    }
                } else {
                    history.setMsg_content(msg.getMsg_content());
                }
                // Maps SDK types to history types: 1 to 6, 2 and 10 to 8, 3 to 10, 4 to 12 and 8
                // to 8; for example a type 2 text is stored as type 8.
                switch (msg.getMsg_type()) {
                    case 1:
                        // sendHomeBroadcast does nothing outside substitute.sub and obtenix.device
                        // modes or while "isGoBackground" is false.
                        sendHomeBroadcast(1);
                        history.setMsg_type(6);
                        break;
                    case 10: // 订单消息，继续按类型2处理
                        // Setting hasRepair here makes the post-loop step call
                        // refreshCurrentFragment(10) instead of saving per-sender notifications.
                        hasConver = true;
                        hasRepair = true;
                    case 2:
                        sendHomeBroadcast(2);
                        history.setMsg_type(8);
                        break;
                    case 3: // 图片消息
                        if (PreferenceUtil.getInstance().getBoolean("isGoBackground", false)) {
                            sendHomeBroadcast(0);
                        }
                        history.setMsg_type(10);

                        // Pictures are downloaded only in modes other than substitute.sub and
                        // obtenix.device.
                        if(!PluginCommon.start_mode.equals("substitute.sub")
                                && !PluginCommon.start_mode.equals("obtenix.device")) {
                            // The download runs asynchronously; the history row is written whether
                            // or not it succeeds.
                            downloadBitmap(msg.getMsg_content());
                        }

                        history.setMsg_content(msg.getMsg_content());
                        break;
                    case 4:
                        // Type 4 is recorded without any desk broadcast.
                        history.setMsg_type(12);
                        break;
                    case 8:
                        sendHomeBroadcast(8);
                        history.setMsg_type(8);
                        // The message title becomes the video message file name for this type.
                        history.setVideomessagefile(msg.getMsg_title());
                        break;
                    default: // 暂不支持的消息类型
                        HostInterfaceManager.getHostApplicationItf().addlog("rev msg error:" + msg.getMsg_type());
                        // Only this message is skipped; later messages are still recorded,
                        // and the tip, notification and refresh steps below still run.
                        continue;
                }
                // Every recorded row starts unread and with the video-message flag at 0.
                history.setIsvideomessage(0);
                history.setReadflag(0);
                // Rows go to a per-identity database file, e.g. identity "abc" gives "abc.db".
                HostInterfaceManager.getHostApplicationItf().addHistory(
                        HostInterfaceManager.getHostApplicationItf().getApplication(), PreferenceUtil.getInstance()
                                .getIdentity() + ".db", history);
                if (msg.getMsg_type() == 3) { // 收到图片消息
                    hasNewPhotos = true;
                    newPics.add(msg);
                } else if (msgList != null) { // 收到其他类型消息
                    // Inserting at index 0 reverses batch order, e.g. batch [A, B] leaves the list
                    // starting [B, A].
                    msgList.add(0, msg);
                    hasConver = true;
                }
            }
        }
        if (hasConver) { // 有新消息时提示
            // The tip sound here depends on the call-ringing preference, unlike the picture path
            // below.
            if (PreferenceUtil.getInstance().getCallringring()) {
                HostInterfaceManager.getHostApplicationItf().playTipSound();
            }
            if (!PluginCommon.start_mode.equals("substitute.sub") && !PluginCommon.start_mode.equals("obtenix.device")) {
                try {
                    // Order messages call the refresh directly with 10. Other messages refresh
                    // with 0 on the UI thread; either reloads the master history page if shown.
                    if (hasRepair) {
                        // No per-sender notifications are saved when an order message was seen.
                        refreshCurrentFragment(10);
                    } else {
                        // Keeps one entry per sender, e.g. senders 5, 7, 5 save notifications for
                        // 5 and 7 only; picture senders in the batch are included too.
                        List<MsgInfo> tempList = new ArrayList<>();
                        for (MsgInfo msg : msglist) { //每个发送人只保存一次通知
                            boolean isNewId = true;
                            for (MsgInfo oldMsg : tempList) {
                                if (oldMsg.getSender_uid() == msg.getSender_uid())
                                    isNewId = false;
                            }
                            if (isNewId) {
                                // saveMsgNotify also skips pairs already stored, so repeats across
                                // batches add nothing.
                                saveMsgNotify(msg.getSender_uid(), msg.getReceiver_uid());
                                tempList.add(msg);
                            }
                        }
                        if (FragmentSwitcher.getInstance() != null && FragmentSwitcher.getInstance().getOwner() != null) {
                            FragmentSwitcher.getInstance().getOwner().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshCurrentFragment(0);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    HostInterfaceManager.getHostApplicationItf().addlog(e.toString());
                    e.printStackTrace();
                }
            } else if (FragmentSwitcher.getInstance().currentTag != null) {
                if (FragmentSwitcher.getInstance().currentTag.equals(SubLedFragment.class.getName())) { // 当前显示字幕屏，加载最新消息
                    SubLedFragment fragment = (SubLedFragment) FragmentSwitcher.getInstance()
                            .getFragmentByTag(SubLedFragment.class.getName());
                    // Called directly on the calling thread, while the switch to SubLedFragment
                    // below is posted to the UI thread.
                    fragment.loadMessages();
                } else if (!FragmentSwitcher.getInstance().currentTag.equals("call_in")
                        && !FragmentSwitcher.getInstance().currentTag.equals("call_out")) { // 不在通话界面时，切换到字幕屏
                    if (FragmentSwitcher.getInstance() != null
                            && FragmentSwitcher.getInstance().getOwner() != null) {
                        FragmentSwitcher.getInstance().getOwner().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The switch to SubLedFragment is skipped when the "amhg" function
                                // is enabled.
                                if (!CommonUtils.judgeFunction("amhg")) {
                                    FragmentSwitcher.getInstance().chgFragment(SubLedFragment.class.getName());
                                }
                            }
                        });
                    }
                }
            }
        }
        if (hasNewPhotos) { // 有新图片时提示
            // Device-side modes show new pictures; other modes only play a sound, save
            // notifications and refresh.
            if (PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")) {
                if (FragmentSwitcher.getInstance().currentTag != null) {
                    if (FragmentSwitcher.getInstance().currentTag.equals(AlbumFragment.class.getName())) {
                        AlbumFragment fragment = (AlbumFragment) FragmentSwitcher.getInstance().getFragmentByTag(
                                AlbumFragment.class.getName());
                        // With the album already shown, pictures are appended in place and no
                        // switch happens.
                        fragment.addNewPhotos(newPics);
                    } else if (!FragmentSwitcher.getInstance().currentTag.equals("call_in")
                            && !FragmentSwitcher.getInstance().currentTag.equals("call_out")) { // 除了相册和通话界面
                        if (FragmentSwitcher.getInstance() != null
                                && FragmentSwitcher.getInstance().getOwner() != null) {
                            FragmentSwitcher.getInstance().getOwner().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With "btcpic" enabled, pictures go to SubContactFragment if
                                    // it exists, errors are ignored and the screen does not
                                    // change.
                                    if (CommonUtils.judgeFunction("btcpic")) {
                                        try {
                                            SubContactFragment fragment = (SubContactFragment) FragmentSwitcher
                                                    .getInstance().getFragmentByTag(SubContactFragment.class.getName());
                                            if (fragment != null) {
                                                fragment.addNewPhotos(newPics);
                                            }
                                        } catch (Exception e) {
                                        }

                                    } else {
                                        // currentTag is read again when the runnable runs, so a
                                        // page change in between is respected.
                                        if (FragmentSwitcher.getInstance().currentTag.equals(SubLedFragment.class.getName())) {
                                            SubLedFragment fragment = (SubLedFragment) FragmentSwitcher.getInstance().getFragmentByTag(
                                                    SubLedFragment.class.getName());
                                            if (fragment != null) {
                                                fragment.stopVoice();
                                            }
                                        }
                                        // 带上新图片跳转到相册
                                        Bundle bd = new Bundle();
                                        bd.putBoolean("isNewPhoto", true);
                                        // The new pictures travel to AlbumFragment in serialized
                                        // form, together with the isNewPhoto flag.
                                        bd.putSerializable("newpic_list", newPics);
                                        FragmentSwitcher.getInstance().chgFragment(AlbumFragment.class.getName(), bd);

                                    }
                                }
                            });
                        }
                    } else if (FragmentSwitcher.getInstance().currentTag.equals("call_in")
                            || FragmentSwitcher.getInstance().currentTag.equals("call_out")) {  // 通话中，暂存新图片
                        // Replaces any list parked earlier, so only the latest batch's pictures
                        // are kept during a call.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("picList", newPics);
                    }
                }
            } else {
                try {
                    // Plays regardless of the call-ringing preference.
                    HostInterfaceManager.getHostApplicationItf().playTipSound();
                    List<MsgInfo> newList = new ArrayList<MsgInfo>();
                    // If the hasConver step already saved notifications, saveMsgNotify's own check
                    // keeps them from being added twice.
                    for (MsgInfo msg : msglist) { //每个发送人只保存一次通知
                        boolean isNewId = true;
                        for (MsgInfo oldMsg : newList) {
                            if (oldMsg.getSender_uid() == msg.getSender_uid())
                                isNewId = false;
                        }
                        if (isNewId) {
                            saveMsgNotify(msg.getSender_uid(), msg.getReceiver_uid());
                            newList.add(msg);
                        }
                    }
                    if (FragmentSwitcher.getInstance() != null && FragmentSwitcher.getInstance().getOwner() != null) {
                        FragmentSwitcher.getInstance().getOwner().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshCurrentFragment(0);
                            }
                        });
                    }
                } catch (Exception e) {
                    HostInterfaceManager.getHostApplicationItf().addlog(e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs in two steps: a request to "/app/testconnect" checks the connection, and only on its
     * success is the named bitmap fetched and handed to the handler for saving.
     */
    private void downloadBitmap(String name) {
        // The Handler binds to the Looper of the thread that calls downloadBitmap, so that thread
        // needs one.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A message without an object is ignored, so nothing is saved.
                if (msg.obj != null) {
                    FileDeliver obj = (FileDeliver) msg.obj;
                    Bitmap bm = (Bitmap) (obj.getFile());
                    PictureSaver.save(bm, obj.getUrl(), true);
                }
                super.handleMessage(msg);
            }
        };
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String data) {
                // ARGB_8888 uses 4 bytes per pixel, e.g. a 1000 x 1000 picture takes about 4 MB
                // once decoded.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                // The picture name comes from the callback's saved object, not from data, which
                // this step does not use.
                HostInterfaceManager.getHostNetItf().c2s_getBitmap((String) getSaveobj(), handler, opt);
            }

            @Override
            public void onError(int errorCode) {
                // A failed check only logs; the picture is not fetched and no retry follows.
                HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.download_photo_network_exception_));
            }
        };
        // Stores the name on the callback so processMessage can read it later.
        callback.setSaveobj(name);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, callback);
    }

    // 保存收到新的消息通知
    private void saveMsgNotify(long senderUid, long revUid) {
        // Appends one JSON record plus ";" to the "msgNotify" preference string for each new
        // sender-receiver pair.
        Log.e("sub", "revNewMsg" + senderUid);
        MsgNotify notify = new MsgNotify();
        notify.setRevUID(String.valueOf(revUid));
        notify.setSenderUID(String.valueOf(senderUid));
        StringBuilder notifyList = new StringBuilder(PreferenceUtil.getInstance().getString("msgNotify", ""));
        String jsonStr = JsonUtils.objectToJson(notify);
        // Duplicates are found by substring search over the stored string, so the same pair is
        // never stored twice.
        if (!notifyList.toString().contains("" + jsonStr)) {
            notifyList.append(jsonStr + ";");
            PreferenceUtil.getInstance().setString("msgNotify", notifyList.toString());
        }
    }

    //刷新当前界面
    private void refreshCurrentFragment(int remove) {
        // Requires a non-null FragmentSwitcher instance and currentTag; only ContactFragment uses
        // the remove argument, and any other tag leaves the screen unchanged.
        if (FragmentSwitcher.getInstance().currentTag.equals(NotifyFragment.class.getName())) {
            ((NotifyFragment) FragmentSwitcher.getInstance().getFragmentByTag(NotifyFragment.class.getName())).onShow();
        } else if (FragmentSwitcher.getInstance().currentTag.equals(ContactFragment.class.getName())) {
            ((ContactFragment) FragmentSwitcher.getInstance().getFragmentByTag(ContactFragment.class.getName())).refreshNewMessageTip(remove);
        } else if (FragmentSwitcher.getInstance().currentTag.equals(MasterHistoryFragment.class.getName())) {
            ((MasterHistoryFragment) FragmentSwitcher.getInstance().getFragmentByTag(MasterHistoryFragment.class.getName())).loadHistory();
        }
    }

    // 在后台时通知桌面收到新消息
    private void sendHomeBroadcast(int flag) {
        // Only substitute.sub and obtenix.device modes broadcast, and only while
        // "isGoBackground" is set. The flag is sent under the "msgType" key.
        if ((PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device"))
                && PreferenceUtil.getInstance().getBoolean("isGoBackground", false))
            CommonUtils.sendBdcastToDesk(flag, "com.obtenix.home.receive.msg", "msgType");
    }
}
