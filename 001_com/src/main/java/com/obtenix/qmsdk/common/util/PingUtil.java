/*
 * Builds, under a lock, a static list of ICE server entries with a preset time of 500 and then
 * notifies a Handler. sortPingIceServer later reads that list back into an ordered server list.
 * PingThread updates the same list's times and adds entries to it.
 */
package com.obtenix.qmsdk.common.util;

import android.os.Handler;
import android.util.Log;

import com.renbenix.common.IceServer;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.common.IceServerComparator;
import com.obtenix.qmsdk.common.PingIceServerBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PingUtil {

    public static List<PingIceServerBean> pingIceServer = new ArrayList<>();

    /**
     * Incremented once per round and sent as the message's what value, so each notification
     * identifies its round.
     */
    public static int pingId = 0;

    /**
     * 私有数组，多线程同时读写同一个List时，需保证线程安全的情况下读写，否则可能出现多线程下一些未知的问题
     */
    private static Object[] lock = new Object[0];


    /**
     * The caller is blocked for at least 500 ms while holding the lock, so concurrent calls run
     * one after another. The list is cleared at the start of every round.
     */
    public static void ping(List<IceServer> iceServerList, Handler handler) {
        synchronized (lock) {
            pingId++;
            pingIceServer.clear();

            Ping.init();

            for (IceServer iceServer : iceServerList) {

                // Only entries whose uri contains "turn:" are passed to Ping.ping. Other entries
                // are kept only while the "qzzf" preference is "0", which is also its default.
                if (iceServer.getUri().contains("turn:")) {
                    PingIceServerBean pingIceServerBean = new PingIceServerBean();
                    // A clone is stored, so later time updates never touch the caller's IceServer
                    // objects.
                    pingIceServerBean.setIceServer(iceServer.clone());
                    pingIceServerBean.setTime(500);//先设置为 最大值 等待回退数据后 更新
                    pingIceServer.add(pingIceServerBean);

                    Ping.ping(pingIceServerBean);
                } else {
                    if (PreferenceUtil.getInstance().getString("qzzf", "0").equals("0")) {
                        PingIceServerBean pingIceServerBean = new PingIceServerBean();
                        pingIceServerBean.setIceServer(iceServer.clone());
                        pingIceServerBean.setTime(500);//先设置为 最大值 等待回退数据后 更新
                        pingIceServer.add(pingIceServerBean);
                    }
                }
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Ping.finish();
            handler.sendEmptyMessage(pingId);
        }
    }


    /**
     * 根据ping的结果排序
     */
    public static LinkedList<IceServer> sortPingIceServer() {
        LinkedList<IceServer> iceServers = new LinkedList<>();

        // The order comes from IceServerComparator. Of the turn entries, only the first three in
        // that order are kept.
        Collections.sort(pingIceServer, new IceServerComparator());
        int turn_count = 0;
        String username = "";
        String password = "";
        List<PingIceServerBean> temps = new ArrayList<>();
        for (PingIceServerBean pingIceServerBean : pingIceServer) {
            if (pingIceServerBean.getIceServer().getUri().contains("turn:")) {
                if (turn_count < 3) {
                    Log.e("sub", "turn:" + pingIceServerBean.getIceServer().getUri());
                    iceServers.add(pingIceServerBean.getIceServer());
                    temps.add(pingIceServerBean);
                    turn_count++;
                }
            } else {
                // Credentials come from the last non-turn entry in sorted order.
                if (PreferenceUtil.getInstance().getString("qzzf", "0").equals("0")) {
                    username = pingIceServerBean.getIceServer().getUsername();
                    password = pingIceServerBean.getIceServer().getPassword();
                }
            }
        }
        if (PreferenceUtil.getInstance().getString("qzzf", "0").equals("0")) {
            for (PingIceServerBean pingIceServerBean : temps) {
                // Each kept turn entry gets a copy in which every "turn" in the uri becomes
                // "stun". Five turn entries therefore yield three turn and three stun servers.
                iceServers.add(new IceServer(pingIceServerBean.getIceServer().getUri().replace("turn", "stun"), username, password));
            }
        }
        return iceServers;
    }


}
