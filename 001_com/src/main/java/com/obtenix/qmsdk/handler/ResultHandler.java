/*
 * Receives HTTP results as Android Messages and turns them into processMessage or onError calls
 * for subclasses. A what of 200 carries a Result, and its retCode picks the path. Code 1 decrypts
 * the data and passes it on, and code 3 logs in again and resends the saved request. Other codes
 * clear login state or map to an error code. The url, key and obj fields keep the request so
 * retryLogin can resend it to this handler. The static toast fields, shared by all instances,
 * record the cause and time of the last 1000 error.
 */
package com.obtenix.qmsdk.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.renbenix.common.IceServer;
import com.renbenix.common.c2s.IceServerInfo;
import com.renbenix.common.c2s.LoginInfo;
import com.renbenix.common.c2s.Result;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.CipherUtil;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.Tea;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.obtenix.qmsdk.net.Utilities;

import java.util.LinkedList;

/**
 * Subclasses implement processMessage and onError; both run on this handler's looper.
 */
public abstract class ResultHandler extends Handler {
    /**
     * 上次Toast的类型
     */
    private static int lastToastCause = 0;
    /**
     * 上次Toast的时间
     */
    private static long lastToastTick = 0;
    /**
     * 是否容错
     */
    private boolean isFaultTolerant = false;

    /**
     * Endpoint, request key and payload of the request this handler answers. retryLogin resends
     * exactly these, so they must be set for a retry to repost anything. The url also selects the
     * ICE-server case.
     */
    private String url;
    private String key;
    private Object obj;

    /**
     * Kept for callers; nothing in this class reads it.
     */
    private Object saveobj;
    public Object getSaveobj() {
        return saveobj;
    }
    public void setSaveobj(Object saveobj) {
        this.saveobj = saveobj;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public Object getObj() {
        return obj;
    }
    public void setObj(Object obj) {
        this.obj = obj;
    }

    /**
     * Without a looper argument the handler binds to the host application's main looper, so
     * callbacks run on the main thread.
     */
    public ResultHandler() {
        super(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper());
        this.isFaultTolerant = false;
    }

    public ResultHandler(Looper looper) {
        super(looper);
        this.isFaultTolerant = false;
    }

    public abstract void processMessage(String message);

    public abstract void onError(int code);

    public boolean isFaultTolerant() {
        return this.isFaultTolerant;
    }

    /**
     * When true, a what of 1000 skips the toast bookkeeping; onError(1000) is called either way.
     */
    public void setIsFaultTolerant(boolean faultTolerant) {
        this.isFaultTolerant = faultTolerant;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        // Logs every non-200 status together with the request url.
        if (message.what != 200) {
            HostInterfaceManager.getHostApplicationItf().addlog("R:" + url + ":code:" + message.what);
        }

        switch (message.what) {
            case 200:
                // For status 200, obj must be a Result; any other object makes this cast throw
                // ClassCastException.
                Result result = (Result) message.obj;
                if (result.getRetCode() != 1) {
                    HostInterfaceManager.getHostApplicationItf().addlog(url + ":r:" + result.getRetCode());
                }
                switch (result.getRetCode()) {
                    case 1:

                        String data = result.getData();

                        if (!TextUtils.isEmpty(data)) {
                            // Non-empty data is AES-decrypted with the app key and IV; empty or
                            // null data is passed on as it is.
                            data = CipherUtil.getDataFromAES(data, App.getInst().getKey(), App.getInst().getIv());

                        }

                        // In the ICE server reply, data that is null here becomes error 1000.
                        // Otherwise each server's username and password are Tea-encrypted before
                        // the JSON reaches processMessage, so subclasses receive them in that
                        // form.
                        if (url != null && url.equals("/app/user/retrieveiceserver")) {
                            if (data == null) {
                                processError(1000);
                                break;
                            } else {
                                // 对ICE服务器的用户名和密码进行加密
                                IceServerInfo iceServerinfo = JsonUtils.jsonToBean(data, IceServerInfo.class);
                                LinkedList<IceServer> servers = iceServerinfo.getIceServers();
                                LinkedList<IceServer> servers_new = new LinkedList<>();
                                for (IceServer server : servers) {
                                    IceServer server_new = new IceServer(server.getUri(), Tea.encrypt(server.getUsername()),
                                            Tea.encrypt(server.password));
                                    servers_new.add(server_new);
                                }
                                iceServerinfo.setIceServers(servers_new);
                                data = JsonUtils.objectToJson(iceServerinfo);
                            }


                        }
                        processMessage(data);
                        break;
                    // Code 3 starts a fresh login, after which the saved request is posted again.
                    case 3:
                        retryLogin();
                        break;
                    // Code 4: the login flag and the host's current user are cleared before
                    // onError(4).
                    case 4:
                        HostInterfaceManager.getHostApplicationItf().addlog("user not exit");
                        PreferenceUtil.getInstance().setIsLogin(false);
                        App.getInst().userNotExist();
                        HostInterfaceManager.getHostApplicationItf().set_me(null);
                        processError(4);
                        break;
                    // Code 12 clears the login flag but keeps the current user, unlike codes 4 and
                    // 9.
                    case 12:
                        PreferenceUtil.getInstance().setIsLogin(false);
                        App.getInst().invalidpwd();
                        processError(12);
                        break;
                    // Code 9 stops MQTT if an instance exists, clears the login flag and current
                    // user, then informs the app.
                    case 9:
                        PreferenceUtil.getInstance().setIsLogin(false);
                        HostInterfaceManager.getHostApplicationItf().set_me(null);
                        if(MqttUtil.getInst() != null){
                            MqttUtil.getInst().finish();
                        }
                        App.getInst().bekickoff();
                        processError(9);
                        break;
                    // Codes 6, 7 and 8 are reported as the generic 1000.
                    case 6:
                    case 7:
                    case 8:
                        processError(1000);
                        break;

                    // Code 11 and any unlisted code reach onError unchanged; for example, retCode
                    // 5 gives onError(5).
                    case 11:
                    default:
                        processError(result.getRetCode());
                        break;
                }
                break;

            // Updates the shared record only when not fault tolerant and when the last cause
            // differed or at least 3000 ms passed. For example, a second 1000 after 1200 ms leaves
            // the tick unchanged.
            case 1000:
                if (!isFaultTolerant) {
                    long now = System.currentTimeMillis();
                    if (lastToastCause != 1000 || now - lastToastTick >= 3000) {
                        lastToastCause = 1000;
                        lastToastTick = now;
                    }
                }
                processError(1000);
                break;

            // Any other status, such as 404, is reported as 1000 and updates the record without
            // checking fault tolerance.
            default:
                long thisTick = System.currentTimeMillis();
                if (lastToastCause != 1000 || thisTick - lastToastTick >= 3000) {
                    lastToastCause = 1000;
                    lastToastTick = thisTick;
                }
                processError(1000);
                break;
        }
    }

    /**
     * Logs in again with stored credentials, then reposts the saved request so its answer runs
     * through this handler's handleMessage again. With no stored identity or password it reports 4
     * without contacting the server. Errors from session setup or login go to this handler's
     * onError.
     */
    protected void retryLogin() {
         ResultHandler owner = this;

        // Runs when login succeeds: restarts MQTT reconnection, then resends url, key and obj with
        // the owner as handler.
        ResultHandler loginHandler = new ResultHandler() {
            @Override
            public void processMessage(String message) {
                MqttUtil.startReconnect(false);
                Utilities.doPost(url, key, obj, owner);
            }

            @Override
            public void onError(int error_code) {
                owner.onError(error_code);
            }
        };

        // The session must be set up before login; afterInitSession then builds and posts the
        // login request.
        InitSessionBaseHandler httpHandler = new InitSessionBaseHandler() {

            @Override
            public void onError(int error_code) {
                owner.onError(error_code);
            }

            @Override
            public void afterInitSession() {
                LoginInfo loginInfo = new LoginInfo(App.getInst().getVersionName(), App.getInst().getPluginVersionName());
                // Login type 2 uses the stored identity as phone number and serial, together with
                // the stored password.
                loginInfo.setLogin_type(2);
                    loginInfo.setDevice_serial_num(PreferenceUtil.getInstance().getIdentity());
                    loginInfo.setUser_pwd(PreferenceUtil.getInstance().getPassword());
                    loginInfo.setUser_tel(PreferenceUtil.getInstance().getIdentity());


                // The first matching rule picks the user type. Global sdkUser "1" gives 5 with the
                // API key as serial, and IsService "1" gives 6. Otherwise start_mode gives 3, 4 or
                // 2, and anything else gives 1. Types 5 and 6 store no type in preferences.
                Object o = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("sdkUser");
                String isService = PreferenceUtil.getInstance().getString("IsService", "0");
                if (o != null && ((String) o).equals("1")) {
                    loginInfo.setUser_type(5);
                    loginInfo.setDevice_serial_num(QMCoreApi.getApi_key());
                }else if (isService!=null && isService.equals("1")){
                    loginInfo.setUser_type(6);//客服
                }else if (PluginCommon.start_mode.equals("substitute.sub")){
                    loginInfo.setUser_type(3);//替身模式子用户
                    PreferenceUtil.getInstance().setType(3);
                }else if (PluginCommon.start_mode.equals("substitute.master")){
                    PreferenceUtil.getInstance().setType(4);//替身模式主用户
                    loginInfo.setUser_type(4);
                }else if (PluginCommon.start_mode.equals("obtenix.device")){
                    PreferenceUtil.getInstance().setType(2);//设备
                    // Device mode joins identity and password into the serial; for example,
                    // identity d1 and password p give d1p.
                    loginInfo.setDevice_serial_num(PreferenceUtil.getInstance().getIdentity()  +PreferenceUtil.getInstance().getPassword());
                    loginInfo.setUser_type(2);
                } else {
                    PreferenceUtil.getInstance().setType(1);//普通用户
                    loginInfo.setUser_type(1);
                }

                loginInfo.setDev_id(PreferenceUtil.getInstance().getDevID());
                // The login answer goes to loginHandler, not to this handler.
                Utilities.doPost("/app/login", "logininfo", loginInfo, loginHandler);

            }
        };

        // Checked first, so a missing credential fails straight away with code 4.
        if (PreferenceUtil.getInstance().getIdentity().isEmpty() || PreferenceUtil.getInstance().getPassword().isEmpty()) {
            onError(4);
        } else {
            httpHandler.initSession();
        }

    }

    /**
     * The single route by which this class's own error paths reach onError.
     */
    private void processError(int err_code) {
        onError(err_code);
    }
}
