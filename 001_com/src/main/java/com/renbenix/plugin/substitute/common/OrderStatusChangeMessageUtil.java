/*
 * Builds the notification text for an order status change, chosen by the kind of client receiving
 * it. Device and child clients get a status-specific format filled with the agent name, and child
 * clients also get the phone prefix. Service-staff clients get fixed texts only for assign and
 * cancel. Every other client type falls back to the default format.
 */
package com.renbenix.plugin.substitute.common;

import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.yyzzt.R;

public class OrderStatusChangeMessageUtil {
    public static final int TYPE_DEVICE_CLIENT = 1;
    public static final int TYPE_CHILD_CLIENT = 2;
    public static final int TYPE_WEB_CLIENT = 3;
    public static final int TYPE_SERVICE_STAFF_CLIENT = 4;

    /**
     * All format strings are resolved once, when the class loads, and are not refreshed
     * afterwards.
     */
    static final String newOrderFormatString = StringResolver.getString(R.string.newOrderFormatString);
    static final String assignOrderFormatString = StringResolver.getString(R.string.assignOrderFormatString);
    static final String cancelOrderFormatString = StringResolver.getString(R.string.cancelOrderFormatString);
    static final String completeOrderFormatString = StringResolver.getString(R.string.completeOrderFormatString);

    //服务人员app中的特殊消息
    static final String assignOrderFormatStringForServiceStaff = StringResolver.getString(R.string.assignOrderFormatStringForServiceStaff);
    static final String cancelOrderFormatStringForServiceStaff = StringResolver.getString(R.string.cancelOrderFormatStringForServiceStaff);

    static final String defaultOrderFormatString = StringResolver.getString(R.string.defaultOrderFormatString);

    static final String phonePrefix = StringResolver.getString(R.string.phonePrefix);


    //orderStatus 1 新订单 2 指派 3 完成 4 取消
    public static String getNotificationMesage(int clientType, int orderStatus, String agentName) {
        // Status codes other than 1 to 4 keep this default format.
        String orderFormatString = defaultOrderFormatString;
        if (clientType == TYPE_DEVICE_CLIENT || clientType == TYPE_CHILD_CLIENT) {
            if (orderStatus == 1) {
                orderFormatString = newOrderFormatString;
            } else if (orderStatus == 2) {
                orderFormatString = assignOrderFormatString;
            } else if (orderStatus == 4) {
                orderFormatString = cancelOrderFormatString;
            } else if (orderStatus == 3) {
                orderFormatString = completeOrderFormatString;
            }
            if (clientType == TYPE_CHILD_CLIENT) {
                // Child clients get the phone prefix placed before the chosen format.
                orderFormatString = phonePrefix + orderFormatString;
            }
            // The agent name is the only format argument.
            return String.format(orderFormatString, agentName);
        } else if (clientType == TYPE_SERVICE_STAFF_CLIENT) {
            // Staff clients get text only for assign (2) and cancel (4); every other status
            // returns an empty string.
            if (orderStatus == 2) {
                return assignOrderFormatStringForServiceStaff;
            } else if (orderStatus == 4) {
                return cancelOrderFormatStringForServiceStaff;
            }
            return "";
        }
        // Reached by web clients and any unknown client type, always with the default format.
        return String.format(orderFormatString, agentName);
    }

}
