package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

/**
 * 13 消息回复通知 (内容未读取).
 */
public class MsgReplyNotification extends Notification {
}
