package com.obtenix.qmsdk.listener;

import com.renbenix.common.bean.MsgInfo;

/**
 * Chat listeners: sending (QMCoreApi.sendMessage) and receiving (QMCoreApi.registMessageListener).
 */
public class Conversation {

    public interface sendMsgListener {
        void uploadStart();

        void uploadComplete(MsgInfo info);

        /** 33 = the upload failed, else the server's code. */
        void uploadFailure(int errorCode);
    }

    public interface getMsgListener {
        /** The JSON array of MsgInfo pulled from /app/user/pullmsg. */
        void getMessage(String msg);

        void getMessageError(int errorCode);
    }
}
