/*
 * Sends chat messages of three kinds to a user through the host's network interface and reports
 * progress to a Conversation.sendMsgListener. Photo and voice sends run in two steps: the file is
 * uploaded, the returned URL goes into a MsgInfo, and only then is the message pushed to
 * /app/user/pushmsg. Text skips the upload step. After a successful push, each method sends a
 * topic notification of type 1024 over the given token and hands its own filled MsgInfo to the
 * listener. The voice path also writes the static voiceInfo and fileURLBean fields, which each
 * later voice upload replaces.
 */
package com.obtenix.qmsdk.conversation;

import android.graphics.Bitmap;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2s.UploadFileResult;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.plugin.substitute.common.FileURLBean;
import com.obtenix.qmsdk.listener.Conversation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConversationMethod {

    /**
     * Package-level MsgInfo. Each send builds its own MsgInfo and hands that instance to its
     * listener, so this field is not written by the sends here.
     */
    static MsgInfo msg = new MsgInfo();
    /**
     * Written by each successful voice upload with the URL and duration of the latest voice
     * message; only sendVoice touches it here.
     */
    private static VoiceInfo voiceInfo;
    /**
     * Holds the parsed reply of the most recent voice upload; replaced on each voice upload.
     */
    private static FileURLBean fileURLBean;

    /**
     * 发送图片
     *
     * @param uid
     * @param bitmap
     * @param listener
     */

    public static void sendPhoto(final long uid, final String token, Bitmap bitmap,
                                 final Conversation.sendMsgListener listener) {
        // This message is filled only inside the upload callback, once the URL is known. Both
        // callbacks capture this same instance, so the listener receives the fields set there.
        final MsgInfo msg = new MsgInfo();

        // Second-stage callback for the push request. It is declared first because the upload
        // callback passes it to c2s_cmd. On success it notifies the receiver's topic and completes
        // the listener; on failure it passes the server's code through.
        final ResultCallback send_pic_msg = new ResultCallback() {
            /**
             * @param message
             * @see ResultCallback#processMessage(String)
             */
            @Override
            public void processMessage(String message) {
                Notification notification = new Notification();
                //发送主题消息
                notification.setNotify_type(1024);
                // Type 1024 goes out over the token's topic only after the push request has
                // succeeded.
                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(token, notification);
                HostInterfaceManager.getHostApplicationItf().addlog("send photo suc");
                listener.uploadComplete(msg);
            }

            /**
             * @param code
             * @see ResultCallback#onError(int)
             */
            @Override
            public void onError(int code) {
                HostInterfaceManager.getHostApplicationItf().addlog("send photo fail");
                listener.uploadFailure(code);
            }
        };
        // First-stage callback, run when the bitmap upload answers.
        final ResultCallback callback = new ResultCallback() {

            /**
             * @param message
             * @see ResultCallback#processMessage(String)
             */
            @Override
            public void processMessage(String message) {
                // The upload reply is JSON for UploadFileResult, and its URL becomes the message
                // content. That is why msg_type 3 here carries a URL rather than text.
                UploadFileResult uploadPortraitResult = JsonUtils.jsonToBean(message, UploadFileResult.class);
                String url = uploadPortraitResult.getUrl();
                msg.setMsg_content(url);
                msg.setMsg_type(3);
                // A new formatter is made per call. The time is in the device's default time zone
                // with second precision, following the yyyy-MM-dd HH:mm:ss pattern.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                msg.setTime(format.format(new Date()));
                // The sender is the host's current user; get_me() is dereferenced directly, so a
                // logged-in user is required.
                msg.setSender_uid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                try {
                    msg.setReceiver_uid(uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Push stage: the filled message goes under the key pushinfo, and send_pic_msg
                // reports the result.
                HostInterfaceManager.getHostNetItf()
                        .c2s_cmd("/app/user/pushmsg", "pushinfo", msg, send_pic_msg);
            }

            /**
             * @param code
             * @see ResultCallback#onError(int)
             */
            @Override
            public void onError(int code) {
                HostInterfaceManager.getHostApplicationItf().addlog("send photo fail");
                // An upload failure is reported as the fixed code 33, whatever code the upload
                // returned; a failed push forwards its own code instead.
                listener.uploadFailure(33);
            }
        };
        // uploadStart is called before the upload is issued, so the listener sees it before any
        // complete or failure call.
        listener.uploadStart();
        // Uploads the bitmap to the portrait upload endpoint; the rest of the send continues in
        // callback.
        HostInterfaceManager.getHostNetItf().c2s_uploadFile(bitmap, callback, "/app/user/uploadportrait");

        HostInterfaceManager.getHostApplicationItf().addlog("send photo");
    }

    /**
     * 发送音频
     */
    public static void sendVoice(final long uid, final String token, final File file,
                                 final int time,
                                 final Conversation.sendMsgListener listener) {
        // Follows the same two-stage flow as sendPhoto, but the uploaded audio URL and its
        // duration are packed into the content.
        final MsgInfo msg = new MsgInfo();
        final ResultCallback send_voice = new ResultCallback() {
            /**
             * @param message
             * @see ResultCallback#processMessage(String)
             */
            @Override
            public void processMessage(String message) {
                Notification notification = new Notification();
                //发送主题消息
                notification.setNotify_type(1024);
                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(token, notification);
                listener.uploadComplete(msg);
                HostInterfaceManager.getHostApplicationItf().addlog("send voice suc");
            }

            /**
             * @param code
             * @see ResultCallback#onError(int)
             */
            @Override
            public void onError(int code) {
                listener.uploadFailure(code);
                HostInterfaceManager.getHostApplicationItf().addlog("send voice fail");
            }
        };
        final ResultCallback callback = new ResultCallback() {

            /**
             * @param message
             * @see ResultCallback#processMessage(String)
             */
            @Override
            public void processMessage(String message) {
                // The reply is parsed as FileURLBean here, not as UploadFileResult as for photos,
                // and kept in the static field.
                FileURLBean androidUploadResult = JsonUtils.jsonToBean(message, FileURLBean.class);
                fileURLBean = androidUploadResult;
                String url = fileURLBean.getUrl();
                // The content is the JSON of a VoiceInfo holding the URL as path and the caller's
                // time value, and msg_type 2 marks it as voice. A receiver must parse this JSON to
                // find the clip.
                voiceInfo = new VoiceInfo();
                voiceInfo.setPath(url);
                voiceInfo.setTime(time);
                msg.setMsg_content(JsonUtils.objectToJson(voiceInfo));
                msg.setMsg_type(2);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                msg.setTime(format.format(new Date()));
                msg.setSender_uid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                try {
                    msg.setReceiver_uid(uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HostInterfaceManager.getHostNetItf()
                        .c2s_cmd("/app/user/pushmsg", "pushinfo", msg, send_voice);

            }

            /**
             * @param code
             * @see ResultCallback#onError(int)
             */
            @Override
            public void onError(int code) {
                HostInterfaceManager.getHostApplicationItf().addlog("send voice fail");
                // As for photos, an upload failure reports 33.
                listener.uploadFailure(33);
            }
        };
        listener.uploadStart();
        // Uses the upload overload without an endpoint argument, unlike the photo path.
        HostInterfaceManager.getHostNetItf().c2s_uploadFile(file, callback);
        HostInterfaceManager.getHostApplicationItf().addlog("send voice");
    }

    /**
     * 发送文本
     */
    public static void sendText(final long uid, final String token, String content, final Conversation.sendMsgListener uploadListener) {

        // Text has no upload stage and never calls uploadStart. The message is filled
        // before the request is sent.
        final MsgInfo msg = new MsgInfo();
        // msg_type 1 marks plain text; the content is sent exactly as given.
        msg.setMsg_content(content);
        msg.setMsg_type(1);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        msg.setTime(format.format(new Date()));
        msg.setSender_uid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
        try {
            msg.setReceiver_uid(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With only one stage, this callback handles the push result directly.
        ResultCallback o = new ResultCallback() {
            /**
             * @param message
             * @see ResultCallback#processMessage(String)
             */
            @Override
            public void processMessage(String message) {
                HostInterfaceManager.getHostApplicationItf().addlog("send txt suc");
                Notification notification = new Notification();
                //发送主题消息
                notification.setNotify_type(1024);
                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(token, notification);

                // The listener gets the msg built for this send.
                uploadListener.uploadComplete(msg);

            }

            /**
             * @param code
             * @see ResultCallback#onError(int)
             */
            @Override
            public void onError(int code) {
                HostInterfaceManager.getHostApplicationItf().addlog("send txt fail");
                uploadListener.uploadFailure(code);
            }
        };
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/pushmsg", "pushinfo", msg, o);

    }


}
