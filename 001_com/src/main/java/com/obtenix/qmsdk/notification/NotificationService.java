package com.obtenix.qmsdk.notification;

import android.os.Handler;
import android.os.Looper;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands each peer/server message (JSON with notify_type) to the processor registered for its type,
 * on the processor Handler's thread (the main looper when none is set). Unknown types are logged.
 */
public class NotificationService {
    private static NotificationService inst;

    private final Map<Integer, NotificationProcessItf> processors = new ConcurrentHashMap<>();
    private Handler processor;

    public static synchronized NotificationService instance() {
        if (inst == null) {
            inst = new NotificationService();
        }
        return inst;
    }

    public void addNotificationProcessor(int notify_type, NotificationProcessItf processItf) {
        processors.put(notify_type, processItf);
    }

    public void setProcessor(Handler handler) {
        this.processor = handler;
    }

    /** One message as received from the broker. */
    public void onMessage(final String json) {
        int type;
        try {
            type = new JSONObject(json).optInt("notify_type", -1);
        } catch (Exception e) {
            HostInterfaceManager.getHostApplicationItf().addlog("bad notification:" + json);
            return;
        }
        final NotificationProcessItf itf = processors.get(type);
        if (itf == null) {
            HostInterfaceManager.getHostApplicationItf().addlog("no processor for notify_type " + type);
            return;
        }
        Handler handler = processor != null ? processor : new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                itf.process(json);
            }
        });
    }
}
