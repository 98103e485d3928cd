package com.obtenix.qmsdk.common.util;

import com.obtenix.qmsdk.common.PingIceServerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One ping round of PingUtil: a PingThread per TURN server; finish stops those still running.
 */
public class Ping {
    private static final List<PingThread> threads = new ArrayList<>();

    public static synchronized void init() {
        threads.clear();
    }

    public static synchronized void ping(PingIceServerBean bean) {
        PingThread thread = new PingThread(bean.getIceServer());
        threads.add(thread);
        thread.start();
    }

    public static synchronized void finish() {
        for (PingThread thread : threads) {
            if (thread.isAlive()) {
                thread.interrupt();
            }
        }
        threads.clear();
    }
}
