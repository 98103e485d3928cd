package com.obtenix.qmsdk;

import android.content.Context;

import com.renbenix.common.c2c.BindReqNotification;
import com.renbenix.plugin.substitute.entity.NBFunctionCodeInfo;
import com.renbenix.common.c2s.RegistInfo;
import com.renbenix.plugincommon.CommonDefine;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.conversation.ConversationMethod;
import com.obtenix.qmsdk.entity.MessageBean;
import com.obtenix.qmsdk.listener.Conversation;
import com.obtenix.qmsdk.listener.FriendListener;
import com.obtenix.qmsdk.listener.XJBVideoCallListener;
import com.obtenix.qmsdk.net.Utilities;
import com.obtenix.qmsdk.plugin.HostNetImp;

import java.util.Map;

/**
 * The SDK's entry points for the plugin: start-up, server addresses, listeners, login and
 * registration, friends, chat messages and ending calls.
 */
public class QMCoreApi {
    /** Sent as the serial number by SDK users (global "sdkUser" = "1"); none is configured here. */
    private static String api_key = "";
    private static Conversation.getMsgListener conversationListener;

    /**
     * Starts the SDK in the plugin service: App's context, the net layer behind
     * HostInterfaceManager.getHostNetItf(), and the version texts sent at login.
     */
    public static void initXJBCore(Context context, String appParentFileName) {
        App.getInst().setContext(context);
        initNet();
        Map<String, Object> map = App.getInst().getGlobalMap();
        String version = App.getInst().getVersionName();
        map.put("main_verion_str", version);
        // The plugin ships inside the app, so its version is the app's unless the host set one.
        Object plugin = map.get("plugin_verion");
        map.put("plugin_verion_str", plugin != null ? plugin.toString() : version);
    }

    /** Main server base URL ("http://host:port") and the bare host of the MQTT broker. */
    public static void initIPAddress(String mainServer, String mastServer) {
        Utilities.setIPAddress(mainServer);
        CommonDefine.MASTERSERVER_IP = mastServer;
        initNet();
    }

    public static void initActivityContext(Context context) {
        App.getInst().setContext(context);
    }

    private static void initNet() {
        if (HostInterfaceManager.getHostNetItf() == null) {
            HostInterfaceManager.setHostNetItf(new HostNetImp());
        }
    }

    public static void registMessageListener(Conversation.getMsgListener listener) {
        conversationListener = listener;
    }

    public static Conversation.getMsgListener getConversationListener() {
        return conversationListener;
    }

    public static void registVideoListener(XJBVideoCallListener listener) {
        App.getInst().setXJBCallBack(listener);
    }

    public static String getApi_key() {
        return api_key;
    }

    /** Login of an ordinary user (user type 1, 4 in master mode). */
    public static void loginUser(String tel, String pwd, ResultCallback callback) {
        PreferenceUtil.getInstance().setString("IsService", "0");
        HostInterfaceManager.getHostNetItf().login(tel, pwd, callback);
    }

    /** Login of service staff (user type 6). */
    public static void loginService(String tel, String pwd, ResultCallback callback) {
        PreferenceUtil.getInstance().setString("IsService", "1");
        HostInterfaceManager.getHostNetItf().login(tel, pwd, callback);
    }

    /**
     * Registers a phone number. It goes in the session of the verification code request
     * (HostNetItf.get_verifycode), which the server checks against; code 10 means that session
     * has expired.
     */
    public static void registUser(String tel, String pwd, String code, ResultCallback callback) {
        RegistInfo info = new RegistInfo();
        info.setUser_pwd(pwd);
        info.setDevice_serial_num(tel);
        info.setVericode(code);
        Object sdk = App.getInst().getGlobalMap().get("sdkUser");
        if (sdk != null && sdk.equals("1")) {
            info.setUser_type(5);
        } else if (PluginCommon.start_mode.equals("substitute.master")) {
            info.setUser_type(4);
        } else {
            info.setUser_type(1);
        }
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/register", "userinfo", info, callback);
    }

    /**
     * Binds a device by the bind code it shows (its function code): the server gives the device's
     * topic for the code (/app/user/functioncodesubmit), which gets our bind request (1007); the
     * device confirms through /app/user/bindphone and answers 1009.
     */
    public static void addFriend(String id, final FriendListener.addFriendListener listener) {
        NBFunctionCodeInfo code = new NBFunctionCodeInfo();
        code.setFunctionCode(id.trim());
        code.setCodeType(1);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncodesubmit", "codeinfo", code, new ResultCallback() {
            @Override
            public void processMessage(String topic) {
                BindReqNotification request = new BindReqNotification();
                request.setNotify_type(1007);
                request.setPhoneNum(PreferenceUtil.getInstance().getIdentity());
                request.setTopic(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic.trim().replace("\"", ""), request);
                listener.addFriendSuc();
            }

            @Override
            public void onError(int code) {
                listener.addFriendFail();
            }
        });
    }

    /** Sends a chat message: msg_type 1 text, 2 voice (uploaded first). */
    public static void sendMessage(MessageBean message, Conversation.sendMsgListener listener) {
        switch (message.getMsg_type()) {
            case 1:
                ConversationMethod.sendText(message.getUid(), message.getToken(), message.getMsg_content(), listener);
                break;
            case 2:
                ConversationMethod.sendVoice(message.getUid(), message.getToken(), message.getVoice_file(),
                        message.getVoice_time(), listener);
                break;
            default:
                HostInterfaceManager.getHostApplicationItf().addlog("sendMessage: no msg_type " + message.getMsg_type());
                break;
        }
    }

    /** Hangs up every peer of the current call, if one was set up. */
    public static void byeAll() {
        if (CallUtils.getInst().getmContext() != null && !CallUtils.getInst().isHungup()) {
            CallUtils.getInst().hangUp(1);
        }
    }
}
