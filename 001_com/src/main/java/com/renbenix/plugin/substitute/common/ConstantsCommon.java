/*
 * Holds integer codes and action strings shared across the plugin: server response codes, peer and
 * server notification types, message types, payment methods and two broadcast action names.
 */
package com.renbenix.plugin.substitute.common;

public class ConstantsCommon {

    public static final int MSG_WEB_MEDIA = 8;

    public static final int RESPONSE_PARAM_SERVICE_PROVIDER_FLAG_NOT_MATCH = 24;//不是服务提供者（代办）
    public static final int RESPONSE_SMS_EXCEEDED = 14;//短信验证码已达上限
    public static final int RESPONSE_ADMIN_PERMISSION_ERROR = 21;//当前管理员没有提供服务的权限
    public static final int RESPONSE_SERVICE_PEOPLE_LOGIN_ONLY = 22;//只能使用服务提供者帐户登录
    public static final int RESPONSE_SERVICE_PEOPLE_NOT_ALLOWED_LOGIN = 23;//不允许登录
    public static final int RESPONSE_PEOPLE_STATUS_INVALID = 25;


    public static final int C2C_NOTIFY_TYPE_ANS_RES = 4010;
    public static final int C2C_NOTIFY_TYPE_CHANGE_SCREEN_TURN = 1036;// 更改屏幕展示

    public static final int C2C_NOTIFY_TYPE_REFRESH_MEDICATION = 1035;

    public static final int S2C_NOTIFY_TYPE_MSG_REPLY = 13;
    public static final int S2C_NOTIFY_TYPE_USER_OPTION_CHANGED = 12;
    public static final int MSG_TYPE_ORDER = 10;

    //pay way
    public static final int PAY_WAY_MCARD = 1;
    public static final int PAY_WAY_CASH = 2;
    public static final int PAY_WAY_NFC = 3;

    public static final int MSG_MEDICATION = 9;

    /**
     * The two action names share the plugin package prefix and differ only in suffix, so a
     * broadcast sender and its receiver must use the same constant to match.
     */
    public static final String BROADCASTRACTION_REFRESH = "com.renbenix.plugin.substitute.action_refresh";
    public static final String BROADCASTRACTION_BUNDLE = "com.renbenix.plugin.substitute.action_bundle";

    public static final int C2C_NOTIFY_TYPE_IOS_RES = 2012;

}
