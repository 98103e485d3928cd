package com.obtenix.qmsdk.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugincommon.CommonDefine;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.common.util.ToastPopupwindow;
import com.obtenix.qmsdk.notification.NotificationService;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The peer message channel: one Paho client on the broker at tcp://MASTERSERVER_IP:1883. It keeps
 * the subscribed topics (the user's own topic_tome among them) and subscribes them again on every
 * (re)connect; each message arriving is handed to NotificationService. A first connect that fails
 * is tried again every 5 s until finish; a lost connection is brought back by Paho. Connected or
 * not is the user's online state (user_online 2/1), shown by the contact view and the network bar.
 */
public class MqttUtil {
    private static final int PORT = 1883;
    private static final int QOS = 1;
    private static final long RETRY_MS = 5000;

    private static MqttUtil inst;

    private final Set<String> topics = ConcurrentHashMap.newKeySet();
    private MqttAsyncClient client;
    private Handler conHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting = false;
    private boolean finished = false;

    public static synchronized MqttUtil getInstance(Context context) {
        if (inst == null) {
            inst = new MqttUtil();
        }
        return inst;
    }

    /** Null until getInstance, and again after finish. */
    public static MqttUtil getInst() {
        return inst;
    }

    /**
     * Connects in the background when not connected; with isreconnect a live connection is dropped
     * and made again.
     */
    public static void startReconnect(final boolean isreconnect) {
        final MqttUtil mqtt = getInstance(App.getInst().getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                mqtt.connect(isreconnect);
            }
        }, "mqtt-connect").start();
    }

    public boolean isConnected() {
        MqttAsyncClient c = client;
        return c != null && c.isConnected();
    }

    /** Kept for every later connect; subscribed now when connected. */
    public void subscribe(String topic) {
        if (topic == null || topic.isEmpty()) {
            return;
        }
        topics.add(topic);
        MqttAsyncClient c = client;
        if (c != null && c.isConnected()) {
            try {
                c.subscribe(topic, QOS);
            } catch (Exception e) {
                log("mqtt subscribe " + topic + ":" + e.getMessage());
            }
        }
    }

    /** Gets what 1 on each connect and what 0 when the connection is lost. */
    public void setConHandler(Handler handler) {
        this.conHandler = handler;
    }

    /** Sends the text to a topic; false when not connected or refused. */
    public boolean publish(String topic, String payload) {
        MqttAsyncClient c = client;
        if (c == null || !c.isConnected()) {
            log("mqtt not connected, dropped for " + topic);
            return false;
        }
        try {
            c.publish(topic, payload.getBytes(StandardCharsets.UTF_8), QOS, false);
            return true;
        } catch (Exception e) {
            log("mqtt publish " + topic + ":" + e.getMessage());
            return false;
        }
    }

    /** Disconnects, forgets the topics and drops the instance. */
    public void finish() {
        synchronized (this) {
            finished = true;
            topics.clear();
            closeClient();
        }
        synchronized (MqttUtil.class) {
            if (inst == this) {
                inst = null;
            }
        }
    }

    private void connect(boolean isreconnect) {
        synchronized (this) {
            if (finished || connecting || (isConnected() && !isreconnect)) {
                return;
            }
            connecting = true;
            closeClient();
        }
        try {
            while (true) {
                synchronized (this) {
                    if (finished) {
                        return;
                    }
                    try {
                        UserInfo me = App.getInst().getUserMe();
                        String clientId = "obtenix_" + (me != null ? me.getId() : 0) + "_" + Long.toHexString(System.nanoTime());
                        client = new MqttAsyncClient("tcp://" + CommonDefine.MASTERSERVER_IP + ":" + PORT, clientId, new MemoryPersistence());
                        client.setCallback(callback);
                        MqttConnectOptions options = new MqttConnectOptions();
                        options.setCleanSession(true);
                        options.setAutomaticReconnect(true);
                        options.setKeepAliveInterval(30);
                        options.setConnectionTimeout(10);
                        options.setMaxInflight(100);
                        client.connect(options).waitForCompletion(15000);
                        return;
                    } catch (Exception e) {
                        log("mqtt connect:" + e.getMessage());
                        closeClient();
                    }
                }
                Thread.sleep(RETRY_MS);
            }
        } catch (InterruptedException e) {
            // gives up
        } finally {
            synchronized (this) {
                connecting = false;
            }
        }
    }

    private void closeClient() {
        MqttAsyncClient c = client;
        client = null;
        if (c != null) {
            try {
                c.disconnectForcibly(0, 1000);
            } catch (Exception e) {
                // not connected
            }
            try {
                c.close(true);
            } catch (Exception e) {
                // already closed
            }
        }
    }

    private final MqttCallbackExtended callback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            log("mqtt connected:" + serverURI + (reconnect ? " (again)" : ""));
            UserInfo me = App.getInst().getUserMe();
            if (me != null && me.getTopic_tome() != null && !me.getTopic_tome().isEmpty()) {
                topics.add(me.getTopic_tome());
            }
            for (String topic : topics) {
                subscribe(topic);
            }
            // Online again: the contact view loads the friends from the server.
            if (me != null) {
                me.setUser_online(2);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    App.getInst().refreshMystatusforce();
                }
            });
            ToastPopupwindow.getInstance().notify(ToastPopupwindow.CONNECT);
            if (conHandler != null) {
                conHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            log("mqtt lost:" + (cause == null ? "" : cause.getMessage()));
            // Offline: the contact view shows every friend offline until the connection is back.
            UserInfo me = App.getInst().getUserMe();
            if (me != null) {
                me.setUser_online(1);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    App.getInst().refreshMystatus();
                }
            });
            ToastPopupwindow.getInstance().notify(ToastPopupwindow.DISCONNECT);
            if (conHandler != null) {
                conHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            NotificationService.instance().onMessage(new String(message.getPayload(), StandardCharsets.UTF_8));
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    private static void log(String s) {
        if (HostInterfaceManager.getHostApplicationItf() != null) {
            HostInterfaceManager.getHostApplicationItf().addlog(s);
        }
    }
}
