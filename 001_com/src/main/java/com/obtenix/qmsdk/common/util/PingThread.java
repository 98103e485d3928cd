/*
 * Measures one ICE server by running the system ping binary against the host part of its uri and
 * reading the output line by line. Each reply whose time is under 500 ms is recorded in the shared
 * PingUtil.pingIceServer list, either as a new entry or averaged into the entry that equals this
 * server.
 */
package com.obtenix.qmsdk.common.util;

import com.renbenix.common.IceServer;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.obtenix.qmsdk.common.PingIceServerBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingThread extends Thread {
    /**
     * In milliseconds; it both limits the ping wait and sets the largest reply time that is
     * accepted.
     */
    private final int PING_TIMEOUT = 500;
    private IceServer iceServer;

    public PingThread(IceServer iceServer) {
        this.iceServer = iceServer;
    }


    @Override
    public void run() {
        super.run();
        String ip = getIPOnly(iceServer.uri);
        // The boolean result is ignored here; the thread's effect is the list update made in
        // getCheckResult.
        ping(ip, 3, PING_TIMEOUT);
    }

    /**
     * Drops a five-character scheme such as "turn:" and then everything from the next colon on, so
     * "turn:h:3478" yields "h".
     */
    private String getIPOnly(String label) {
        label = label.substring(5);
        int index = label.indexOf(":");
        return index < 0 ? label : label.substring(0, index);
    }

    public boolean ping(String ip, int packetNum, int timeout) {
        boolean result = false;
        Runtime run = Runtime.getRuntime();
        // -W takes whole seconds, so the timeout is rounded up: (500 + 999) / 1000 = 1.
        String cmd = "/system/bin/ping -c " + packetNum + " -W " + ((timeout + 999) / 1000) + " " + ip;
        Process proc = null;
        BufferedReader in = null;
        try {
            proc = run.exec(cmd);
            in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = in.readLine();                // 跳过第一行
            int sucPacketCount = 0;                    // 统计成功返回的数据包
            // Reading stops at the first line that counts as a reply. The result is true only when
            // that count equals packetNum.
            while ((line = in.readLine()) != null) {
                sucPacketCount += getCheckResult(line);
                if (sucPacketCount > 0) {
                    break;
                }
            }

            if (sucPacketCount == packetNum)
                result = true;
            else
                result = false;
        } catch (Exception e) {
            // The output stream is still closed and the process destroyed in finally, even after a
            // failure.
            HostInterfaceManager.getHostApplicationItf().addlog("ping ex:" + (e == null ? "null" : e.getMessage()));
            result = false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                HostInterfaceManager.getHostApplicationItf().addlog("in.close() ex:" + (e == null ? "null" : e.getMessage()));
            }
            if (proc != null) {
                proc.destroy();
            }
        }

        return result;
    }


    private int getCheckResult(String line) {
        int result = 0;
        // Only digits are captured, so "time=12.5 ms" is read as 12; substring(5) strips "time=".
        Pattern p1 = Pattern.compile("time=\\d+", Pattern.CASE_INSENSITIVE);
        HostInterfaceManager.getHostApplicationItf().addlog(line);
        Matcher m = p1.matcher(line);
        if (m.find()) {
            String timeStr = m.group(0);
            if (Integer.parseInt(timeStr.substring(5)) < PING_TIMEOUT) {
                PingIceServerBean known = null;
                for (PingIceServerBean item : PingUtil.pingIceServer) {
                    if (item.getIceServer().equals(iceServer)) {
                        known = item;
                        break;
                    }
                }
                if (known == null) {
                    PingIceServerBean pingIceServerBean = new PingIceServerBean();
                    pingIceServerBean.setIceServer(iceServer);
                    pingIceServerBean.setTime(Integer.parseInt(timeStr.substring(5)));
                    PingUtil.pingIceServer.add(pingIceServerBean);

                } else {
                    // Integer average with the stored time: a preset 500 and a reply of 23 give
                    // 261.
                    known.setTime((Integer.parseInt(timeStr.substring(5)) + known.getTime()) / 2);
                }
                result = 1;

            }
        }
        return result;
    }


}
