/*
 * Holds SDK-wide state in one shared App instance, which is stored in the host application's
 * global map under "app" whenever a host interface exists. getInst reuses that stored instance, or
 * else creates one with a newly generated AES IV and key and publishes it. Most lookups (context,
 * global map, current user, callbacks, RTC connection) prefer what the host exposes and fall back
 * to fields of this object. Events are forwarded to the host's global message Handler as numbered
 * messages. Background work runs on a five-thread pool through submitTask.
 */
package com.obtenix.qmsdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.AESUtil;
import com.obtenix.qmsdk.apprtc.RTCConnection;
import com.obtenix.qmsdk.listener.VideoCallListener;
import com.obtenix.qmsdk.listener.XJBVideoCallListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App {
    /**
     * Set only by setContext. getPackageManager, getPackageName and getMainLooper read it
     * directly, so they throw a NullPointerException until setContext has been called.
     */
    private Context context;
    private String sessionid;
    /**
     * Cached instance; getInst overwrites it from the host map's "app" entry on every call where
     * that entry exists.
     */
    private static App inst;
    /**
     * The IV and key are generated only when getInst creates a new instance; an instance taken
     * from the host map keeps the values it already has.
     */
    private String iv;
    private String key;
    /**
     * Fallback used by getGlobalMap only when there is no host or the host's map is null.
     */
    private Map<String, Object> globalMap = new ConcurrentHashMap<>();

    /**
     * Host Handler that receives event messages; when it is null, the event methods send nothing.
     */
    private Handler global_message;

    /**
     * The host map entry wins over any cached instance, and that entry gets the host Handler
     * attached the first time it is found without one. If the host map has no entry but an
     * instance is already cached from an earlier call, it is returned as is and not put into the
     * map. Only a newly created instance is published.
     */
    public static App getInst() {
        if (HostInterfaceManager.getHostApplicationItf() != null && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("app") != null) {
            inst = (App) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("app");
            if (inst.global_message == null) {
                inst.global_message = HostInterfaceManager.getHostApplicationItf().getGlobalMessage();
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("app", inst);
            }
        }
        if (inst == null) {
            inst = new App();
            inst.iv = AESUtil.generateIV();
            inst.key = AESUtil.generateKey();

            if (HostInterfaceManager.getHostApplicationItf() != null) {
                inst.global_message = HostInterfaceManager.getHostApplicationItf().getGlobalMessage();
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("app", inst);
            }
        }
        return inst;
    }

    /**
     * At most five submitted tasks run at the same time; further tasks wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(5);

    /**
     * Zero-length array used only as the monitor for submitTask.
     */
    private int[] taskLock = new int[0];

    /**
     * If the host map's "sdkUser" value is the string "1", the local context is returned.
     * Otherwise the host application is returned, or the local context when there is no host. A
     * non-String value under that key throws ClassCastException.
     */
    public Context getContext() {
        Object tm = HostInterfaceManager.getHostApplicationItf() != null ? HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("sdkUser") : null;
        if (tm != null && ((String) tm).equals("1")) {
            return context;
        }
        return HostInterfaceManager.getHostApplicationItf() != null ? HostInterfaceManager.getHostApplicationItf().getApplication() : context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getIv() {
        return iv;
    }

    public String getKey() {
        return key;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        Log.d("main", "setSessionid:" + sessionid);
        this.sessionid = sessionid;
    }

    public void submitTask(Runnable runnable) {
        synchronized (taskLock) {
            executorService.submit(runnable);
        }
    }

    /**
     * Returns the versionName of the host application's own package, or "unknow" when there is no
     * host or the package lookup fails.
     */
    public String getVersionName() {
        String version = "unknow";
        if (HostInterfaceManager.getHostApplicationItf() != null) {
            // 获取packagemanager的实例
            PackageManager packageManager = HostInterfaceManager.getHostApplicationItf().getApplication().getPackageManager();
            PackageInfo packInfo = null;
            try {
                packInfo = packageManager.getPackageInfo(HostInterfaceManager.getHostApplicationItf().getApplication().getPackageName(), 0);
                version = packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return version;
    }

    public boolean isHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(boolean heartbeat) {
        this.heartbeat = heartbeat;
    }

    private boolean heartbeat = false;

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Entries written while the local map is in use stay invisible once a host map becomes
     * available, because every call picks the map anew.
     */
    public Map<String, Object> getGlobalMap() {
        return HostInterfaceManager.getHostApplicationItf() != null && HostInterfaceManager.getHostApplicationItf().getGlobalMap() != null ? HostInterfaceManager.getHostApplicationItf().getGlobalMap() : globalMap;
    }

    private static final int G_ACTION_MSG = 4;
    private static final int G_SHOWMSG_MSG = 5;

    /**
     * Returns the host's user when the host returns one; otherwise it returns the user last passed
     * to setMe.
     */
    public UserInfo getUserMe() {
        return HostInterfaceManager.getHostApplicationItf() != null && HostInterfaceManager.getHostApplicationItf().get_me() != null ? HostInterfaceManager.getHostApplicationItf().get_me() : me;
    }

    private UserInfo me;

    public Looper getMainLooper() {
        return context.getMainLooper();
    }

    /**
     * The local map is a ConcurrentHashMap, which rejects null values, so a null client is stored
     * as a removal of the key.
     */
    public void setPeerConnectionClient(RTCConnection peerConnectionClient) {
        if (peerConnectionClient == null) {
            getGlobalMap().remove("RTCConnection");
        } else {
            getGlobalMap().put("RTCConnection", peerConnectionClient);
        }

    }

    public RTCConnection getPeerConnectionClient() {
        return (RTCConnection) getGlobalMap().get("RTCConnection");
    }

    /**
     * The action is boxed as an Integer in msg.obj and sent with what 4. Nothing is sent when no
     * host Handler is attached.
     */
    public void actionChanged(int action) {
        if (global_message != null) {
            Message msg = new Message();
            msg.what = G_ACTION_MSG;
            msg.obj = action;
            global_message.sendMessage(msg);
        }
    }

    /**
     * Sends the empty message code 3.
     */
    public void invalidpwd() {
        if (global_message != null) {
            global_message.sendEmptyMessage(3);
        }
    }

    /**
     * Sends code 2 and then replaces the host friend list with an empty one. Unlike the message
     * send, the second step requires a host interface.
     */
    public void userNotExist() {
        if (global_message != null) {
            global_message.sendEmptyMessage(2);
        }
        HostInterfaceManager.getHostApplicationItf().set_friendList(new ArrayList<com.renbenix.common.bean.FriendInfo>());
    }

    /**
     * Sends code 1.
     */
    public void bekickoff() {
        if (global_message != null) {
            global_message.sendEmptyMessage(1);
        }
    }

    /**
     * Forwards to the "contactview" entry only when it implements ContactListUIItf; any other
     * value is ignored.
     */
    public void refreshMystatusforce() {
        if (getGlobalMap().get("contactview") != null && getGlobalMap().get("contactview") instanceof ContactListUIItf) {
            ((ContactListUIItf) getGlobalMap().get("contactview")).refreshMystatusforce();
        }
    }

    public void refreshMystatus() {
        if (getGlobalMap().get("contactview") != null && getGlobalMap().get("contactview") instanceof ContactListUIItf) {
            ((ContactListUIItf) getGlobalMap().get("contactview")).refreshMystatus();
        }
    }

    /**
     * The delay is passed to postDelayed, which reads it as milliseconds, so 3000 restarts after
     * three seconds. This requires setContext for the main looper, and a host to be present when
     * the delay ends.
     */
    public void reStartForce(int sec) {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                HostInterfaceManager.getHostApplicationItf().restart(true);
            }
        }, sec);
    }

    /**
     * Delegates to the host, so a host interface must exist.
     */
    public com.renbenix.common.bean.FriendInfo getFriendById(long aid) {
        return HostInterfaceManager.getHostApplicationItf().get_friendById(aid);
    }

    /**
     * The user is written to both the host and the local field, so getUserMe returns it with or
     * without a host.
     */
    public void setMe(UserInfo me) {
        if (HostInterfaceManager.getHostApplicationItf() != null) {
            HostInterfaceManager.getHostApplicationItf().set_me(me);
        }
        this.me = me;
    }

    /**
     * Null is turned into a removal, for the same reason as in setPeerConnectionClient.
     */
    public void setCallBack(VideoCallListener callBack) {
        if (callBack == null) {
            getGlobalMap().remove("callback");
        } else {
            getGlobalMap().put("callback", callBack);
        }
    }

    /**
     * When no listener is stored, a new no-op listener is returned on each call and is not stored,
     * so callers never get null.
     */
    public VideoCallListener getCallBack() {
        VideoCallListener callBack = (VideoCallListener) getGlobalMap().get("callback");
        if (callBack == null) {
            callBack = new VideoCallListener() {

                @Override
                public void onInvite(String sessionId, List<String> accountid) {

                }

                @Override
                public void onAccept(String sessionId) {

                }

                @Override
                public void onBye(String sessionId) {

                }

                @Override
                public void onBusy(String sessionId) {

                }

                @Override
                public void connected(String sessionId) {

                }
            };
        }
        return callBack;
    }

    public void setXJBCallBack(XJBVideoCallListener callBack) {
        if (callBack == null) {
            getGlobalMap().remove("xjbcallback");
        } else {
            getGlobalMap().put("xjbcallback", callBack);
        }
    }

    /**
     * Behaves the same as getCallBack, but under the "xjbcallback" key.
     */
    public XJBVideoCallListener getXJBCallBack() {
        XJBVideoCallListener callBack = (XJBVideoCallListener) getGlobalMap().get("xjbcallback");
        if (callBack == null) {
            callBack = new XJBVideoCallListener() {

                @Override
                public void onInvite(String sessionId, List<FriendInfo> userInfos) {

                }

                @Override
                public void onAccept(String sessionId) {

                }

                @Override
                public void onBye(String sessionId) {

                }

                @Override
                public void onBusy(String sessionId) {

                }

                @Override
                public void connected(FriendInfo userInfo) {

                }
            };
        }
        return callBack;
    }

    /**
     * Returns the host map's "plugin_verion_str" value as text, or "unknow" when there is no host
     * or no such entry.
     */
    public String getPluginVersionName() {


        if (HostInterfaceManager.getHostApplicationItf() != null) {
            String version = "unknow";
            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion_str") != null)
                version = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion_str").toString();
            return version;

        } else {
            return "unknow";
        }

    }


}
