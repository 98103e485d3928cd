/*
 * Makes client-to-server requests through the host's network interface: adding a shared contact,
 * pushing a text message, changing a friend's auto-answer flag, operating on and rating work
 * orders, and uploading the device location. Each method builds a request bean, posts it with
 * c2s_cmd to a server path under a named key, and handles the reply in a ResultCallback. The
 * callbacks update host state (friend list, history database, global map), notify peers through
 * C2CMethod, show toasts, and move between screens with the FragmentSwitcher singleton by
 * comparing its currentTag with fragment class names.
 */
package com.renbenix.plugin.substitute.common;

import android.text.TextUtils;
import android.util.Log;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.entity.UserLocationInfo;
import com.renbenix.plugin.substitute.fragment.MyOrderDetailFragment;
import com.renbenix.plugin.substitute.fragment.MyOrderFragment;
import com.renbenix.plugin.substitute.fragment.OrderListFragment;
import com.renbenix.plugin.substitute.fragment2.OrderDetailFragment;
import com.renbenix.plugin.substitute.fragment2.WorkOrderFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class C2SMethod {
    public static void requestAddFriend(final MngFriendNotification notification) {
        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.start_remote_shared));
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                // On success the server reply is parsed as the added friend and stored in the
                // host. The list returned by CommonUtils.getFriendWithOutOrg is then sent back to
                // the requester as a type 1028 notification.
                FriendInfo friendInfo = JsonUtils.jsonToBean(s, FriendInfo.class);
                HostInterfaceManager.getHostApplicationItf().add_friend(friendInfo);
                GetFriendNotification getFriendNotification = new GetFriendNotification();
                getFriendNotification.setFriendInfoList(CommonUtils.getFriendWithOutOrg());
                getFriendNotification.setNotify_type(1028);
                C2CMethod.send(notification.getSenderUid() + "", getFriendNotification);

                // The contact view is refreshed only if the global map holds an object
                // implementing ContactListUIItf under "contactview"; any other object there is
                // ignored.
                if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf) {
                    ((ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatus();
                }

                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.shared_success));

                LoadingDialog.dismiss();
            }

            @Override
            public void onError(int i) {
                // On failure the code is appended in parentheses, so code 5 shows the shared_error
                // text followed by "(5)". The requester is then told with a bare type 1029
                // notification.
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.shared_error) + "(" + i + ")");
                Notification notification1 = new Notification();
                notification1.setNotify_type(1029);
                C2CMethod.send(notification.getSenderUid() + "", notification1);
            }
        };
        HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.shared_linkman));
        // Only the alias name and id of the offered friend go to the server; the rest of the
        // incoming FriendInfo is not sent.
        RelationInfo relationInfo = new RelationInfo();
        relationInfo.setFriend_alias_name(notification.getFriendInfo().getFriend_alias_name());
        relationInfo.setFriend_id(notification.getFriendInfo().getFriend_id());
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/addfriend", "relationinfo", relationInfo, resultCallback);
    }

    public static void sendMsgText(String text, long receiverId) {
        final MsgInfo msg = new MsgInfo();
        LoadingDialog.show("");
        msg.setMsg_content(text);
        msg.setMsg_type(1);
        // Formatted as year-month-day hour:minute:second in the default time zone; the same string
        // later becomes the history entry's time.
        msg.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        msg.setSender_uid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
        msg.setReceiver_uid(receiverId);

        ResultCallback rc3 = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                LoadingDialog.dismiss();
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.send_success));

                // After the server accepts the message, the receiver gets a type 1024 peer
                // notification. The text is then saved locally as a history entry with msg_type 5
                // and duration 0, in the database file named after the current identity plus
                // ".db".
                Notification noti = new Notification();
                noti.setNotify_type(1024);
                C2CMethod.send(msg.getReceiver_uid() + "", noti);

                VideoHistory vh = new VideoHistory();
                vh.setContactid(msg.getReceiver_uid() + "");
                vh.setTime(msg.getTime());
                vh.setDuration(0);
                vh.setVideomessagefile("");
                vh.setMsg_content(msg.getMsg_content());
                vh.setMsg_type(5);
                vh.setIsvideomessage(0);
                vh.setReadflag(0);

                HostInterfaceManager.getHostApplicationItf().addHistory(FragmentSwitcher.getInstance().getOwner(), PreferenceUtil.getInstance().getIdentity() + ".db", vh);
            }

            @Override
            public void onError(int i) {
                // Nothing is written to history when the push fails.
                LoadingDialog.dismiss();
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_exception_send_fail));
            }
        };
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/pushmsg", "pushinfo", msg, rc3);
    }

    public static void setAutoAswer(final FriendInfo friendInfo, int flag) {
        if (friendInfo == null) {
            L.e("设置是否自动接通时friendInfo为空");
            return;
        }
        // The flag is written into the caller's FriendInfo before the request, so that object
        // holds the new flag even if the server call fails; the host's copy is updated only in
        // processMessage.
        friendInfo.setFriend_flag(flag);
        RelationInfo relationInfo = new RelationInfo();
        relationInfo.setFriend_id(friendInfo.getFriend_id());
        relationInfo.setFriend_alias_name(friendInfo.getFriend_alias_name());
        relationInfo.setFlag(flag);
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                if (friendInfo != null) {
                    HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(friendInfo);
                    if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf) {
                        ((ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).changeListOnly();
                    }
                }
            }

            @Override
            public void onError(int i) {

            }
        };
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/modifyfriend", "relationinfo", relationInfo, resultCallback);
    }

    /**
     * url selects the server operation. time, when non-empty, is sent as the planned service time
     * and is also handed to OrderDetailFragment after navigation.
     */
    public static void operateOrder(String orderId, String url, final String time) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                L.e("工单 s=" + s);
                // What happens after success depends on the current screen. From an order detail
                // it goes back and, if that lands on the work-order list, selects tab 3. On the
                // work-order list it selects tab 3 directly. From the order list it goes back,
                // then selects tab 1 or updates the detail's planned time. On any other screen
                // only the toast appears.
                if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(OrderDetailFragment.class.getName())) {
                    FragmentSwitcher.getInstance().chgFragment("back");
                    // currentTag is read again after chgFragment("back") because going back
                    // changes it.
                    if (FragmentSwitcher.getInstance().currentTag.equals(WorkOrderFragment.class.getName())) {
                        ((WorkOrderFragment) FragmentSwitcher.getInstance().getFragmentByTag(WorkOrderFragment.class.getName())).selectTab(3);
                    }
                } else if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(WorkOrderFragment.class.getName())) {
                    ((WorkOrderFragment) FragmentSwitcher.getInstance().getFragmentByTag(WorkOrderFragment.class.getName())).selectTab(3);
                } else if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(OrderListFragment.class.getName())) {
                    FragmentSwitcher.getInstance().chgFragment("back");
                    if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(WorkOrderFragment.class.getName())) {
                        ((WorkOrderFragment) FragmentSwitcher.getInstance().getFragmentByTag(WorkOrderFragment.class.getName())).selectTab(1);
                    } else if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(OrderDetailFragment.class.getName())) {
                        ((OrderDetailFragment) FragmentSwitcher.getInstance().getFragmentByTag(OrderDetailFragment.class.getName())).updatePlanTime(time);
                    }
                }
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.operate_order_success));
            }

            @Override
            public void onError(int i) {
                L.e("操作工单失败 i=" + i);
                HostInterfaceManager.getHostApplicationItf().addlog("operate work order error code =" + i);
                // Codes 16 and 17 append a specific reason to the failure toast; every other code
                // shows only the generic message.
                if (i == 16) {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.operate_order_failed) + "," + StringResolver.getString(R.string.not_sufficient_funds));
                } else if (i == 17) {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.operate_order_failed) + "," + StringResolver.getString(R.string.word_order_status_changed));
                } else {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.operate_order_failed));
                }
            }
        };
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrder_id(orderId);
        // A null or empty time leaves service_plan_time unset instead of sending an empty string.
        if (!TextUtils.isEmpty(time)) {
            orderInfo.setService_plan_time(time);
        }
        L.e("orderID=" + orderId + ";time=" + time);
        HostInterfaceManager.getHostNetItf().c2s_cmd(url, "orderInfo", orderInfo, resultCallback);
    }

    public static void evaluateOrder(String orderId, int evaluate) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                L.e("评价成功");
                LoadingDialog.dismiss();
                // On success the order list is reloaded, either directly when MyOrderFragment is
                // showing or after leaving MyOrderDetailFragment if going back reaches
                // MyOrderFragment.
                if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(MyOrderFragment.class.getName())) {
                    ((MyOrderFragment) FragmentSwitcher.getInstance().getFragmentByTag(MyOrderFragment.class.getName())).loadOrders();
                } else if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(MyOrderDetailFragment.class.getName())) {
                    FragmentSwitcher.getInstance().chgFragment("back");
                    if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(MyOrderFragment.class.getName())) {
                        ((MyOrderFragment) FragmentSwitcher.getInstance().getFragmentByTag(MyOrderFragment.class.getName())).loadOrders();
                    }
                }

            }

            @Override
            public void onError(int i) {
                L.e("评价失败 i=" + i);
                LoadingDialog.dismiss();
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.pingjia) + StringResolver.getString(R.string.fail_));
            }
        };
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrder_id(orderId);
        // The rating is sent as its decimal string, so 4 becomes "4".
        orderInfo.setService_evaluation(evaluate+"");
        L.e(orderId);
        // The dialog is shown just before the request, and both callbacks dismiss it.
        LoadingDialog.show("");
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/evaluateOrder", "orderInfo", orderInfo, resultCallback);
    }


    /**
     * Synchronized on the C2SMethod class, so the read, compare and store of the last position in
     * the global map do not interleave between threads; the callbacks still run whenever the
     * network layer invokes them.
     */
    public synchronized static void uploadLocation(double lat, double longi, final LocationHelper lh) {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                Log.e("sub", "upload success ===");
                HostInterfaceManager.getHostApplicationItf().addlog("upload location success");
                // Both outcomes clear ignoreCode, which is set to "1" just before the request, and
                // stop the location helper if it is still running.
                PreferenceUtil.getInstance().setString("ignoreCode", "");
                if (lh != null && lh.isStarted()) {
                    lh.stop();
                }
            }

            @Override
            public void onError(int i) {
                Log.e("sub", "upload failed ===");
                HostInterfaceManager.getHostApplicationItf().addlog("upload location failed error i=" + i);
                PreferenceUtil.getInstance().setString("ignoreCode", "");
                // Failure zeroes the stored last position. If this runs after the method's final
                // puts, the next call measures its distance from (0, 0) instead of from the point
                // that failed to upload.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("lat", 0.0);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("long", 0.0);
                if (lh != null && lh.isStarted()) {
                    lh.stop();
                }
            }
        };

        // A missing previous position counts as (0, 0), so the first call compares against that
        // origin.
        double oldLongi = 0.00;
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("long") != null)
            oldLongi = (double) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("long");
        double oldLat = 0.00;
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("lat") != null)
            oldLat = (double) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("lat");

        double distance = CommonUtils.getDistance(oldLat, oldLongi, lat, longi);
        // Only a move of more than 10, in whatever units CommonUtils.getDistance returns, triggers
        // an upload; 10 or less just stops the helper and logs.
        if (distance > 10.0) {
            resultCallback.setIsFaultTolerant(true);
            PreferenceUtil.getInstance().setString("ignoreCode", "1");
            // 转换
            double x_pi = 52.35987755982988;
            double bd_lon;
            double bd_lat;
            double x = longi, y = lat;
            double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
            double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
            bd_lon = z * Math.cos(theta) + 0.0065;
            bd_lat = z * Math.sin(theta) + 0.006;

            UserLocationInfo userLocationInfo = new UserLocationInfo();
            // The converted coordinates, not the raw ones, go to the server, as decimal strings.
            userLocationInfo.setLatitude_value(bd_lat + "");
            userLocationInfo.setLongitude_value(bd_lon + "");
            Log.e("sub", "bd_lat=" + bd_lat + ";bd_lng=" + bd_lon);
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/uploadlocationinfo", "locationinfo", userLocationInfo, resultCallback);
        } else {
            if (lh != null && lh.isStarted()) {
                lh.stop();
            }
            HostInterfaceManager.getHostApplicationItf().addlog("distance <= 10");
        }
        Log.e("sub", "distance=" + distance + ";oldLat=" + oldLat + ";oldLong=" + oldLongi + ";newLat=" + lat + ";newLong=" + longi);
        // Both branches store the raw, unconverted position, so the reference point follows every
        // call, not only the calls that uploaded.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("lat", lat);
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("long", longi);
    }
}
