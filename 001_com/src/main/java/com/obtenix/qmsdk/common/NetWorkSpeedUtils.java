package com.obtenix.qmsdk.common;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Download speed of this app, sampled once a second from TrafficStats while a call runs. Each sample
 * also goes to the handler (what MSG_SPEED, obj the text) when one is given.
 */
public class NetWorkSpeedUtils {
    public static final int MSG_SPEED = 100;

    private final Context context;
    private final Handler handler;
    private Timer timer;
    private long lastBytes = 0;
    private long lastTime = 0;
    private String speed = "0 kb/s";

    public NetWorkSpeedUtils(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void ShowNetSpeed() {
        lastBytes = rxBytes();
        lastTime = System.currentTimeMillis();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long bytes = rxBytes();
                long now = System.currentTimeMillis();
                long ms = Math.max(1, now - lastTime);
                speed = Math.max(0, bytes - lastBytes) * 1000 / ms / 1024 + " kb/s";
                lastBytes = bytes;
                lastTime = now;
                if (handler != null) {
                    Message msg = handler.obtainMessage(MSG_SPEED, speed);
                    handler.sendMessage(msg);
                }
            }
        }, 1000, 1000);
    }

    public void stopShowNetSpeed() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public String showNetSpeed() {
        return speed;
    }

    private long rxBytes() {
        long bytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }
}
