package com.renbenix.plugin.substitute.common;

import com.google.gson.reflect.TypeToken;
import com.renbenix.common.c2s.SMSInfo;
import com.renbenix.plugin.substitute.entity.EmergencyContactsInfo;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.util.List;

/**
 * SMS to the emergency contacts kept on the device (preference "ListEcp", JSON list), sent by
 * the server (/app/user/sendsms), one request per contact.
 */
public class SendSmsUtils {

    /** The SOS text. */
    public static void sendSmsToECP() {
        sendToECP(StringResolver.getString(R.string.pre_sos_sms) + myName() + StringResolver.getString(R.string.suffix_sos_sms));
    }

    /** Gas alarm of the wireless sensor named name. */
    public static void sendRQSms(String name) {
        sendToECP(myName() + "：" + StringResolver.getString(R.string.sms_rq_alarm) + name);
    }

    /** Smoke alarm. */
    public static void sendYWSms(String name) {
        sendToECP(myName() + "：" + StringResolver.getString(R.string.sms_yw_alarm) + name);
    }

    /** Alarm of the other sensors. */
    public static void sendLMSms(String name) {
        sendToECP(myName() + "：" + StringResolver.getString(R.string.sms_lm_alarm) + name);
    }

    private static String myName() {
        return HostInterfaceManager.getHostApplicationItf().get_me().getUser_name();
    }

    private static void sendToECP(String content) {
        String listEcp = PreferenceUtil.getInstance().getString("ListEcp", "-1");
        if (listEcp.equals("-1"))
            return;
        List<EmergencyContactsInfo> contacts = JsonUtils.jsonToList(listEcp, new TypeToken<List<EmergencyContactsInfo>>() {
        }.getType());
        if (contacts == null)
            return;
        for (EmergencyContactsInfo contact : contacts) {
            if (contact.getECNumber() == null || contact.getECNumber().isEmpty())
                continue;
            send(contact.getECNumber(), content, "sendsms ecp error:");
        }
    }

    /** One SMS, sent by the server: a toast when it is sent, the log line (logPrefix + code) when not. */
    static void send(String phonenum, String content, final String logPrefix) {
        SMSInfo sms = new SMSInfo();
        sms.setContent(content);
        sms.setPhonenum(phonenum);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/sendsms", "smsinfo", sms, new ResultCallback() {
            @Override
            public void processMessage(String result) {
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.send_sms_ok));
            }

            @Override
            public void onError(int code) {
                HostInterfaceManager.getHostApplicationItf().addlog(logPrefix + code);
            }
        });
    }
}
