package com.obtenix.qmsdk.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.renbenix.common.c2s.Result;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.net.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a server session, then runs afterInitSession on the main looper. The request gives the
 * server this process's AES key and IV ("/app/initsession", form field "sessioninfo" =
 * {"key","iv"}); the reply's data is the new session id (not encrypted), kept by App.setSessionid.
 */
public abstract class InitSessionBaseHandler extends Handler {

    public InitSessionBaseHandler() {
        super(Looper.getMainLooper());
    }

    public void initSession() {
        Map<String, String> info = new HashMap<>();
        info.put("key", App.getInst().getKey());
        info.put("iv", App.getInst().getIv());
        Utilities.doPost("/app/initsession", "sessioninfo", info, this);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 200) {
            onError(1000);
            return;
        }
        Result result = (Result) msg.obj;
        if (result.getRetCode() != 1) {
            onError(result.getRetCode());
        } else if (TextUtils.isEmpty(result.getData())) {
            onError(1000);
        } else {
            App.getInst().setSessionid(result.getData());
            afterInitSession();
        }
    }

    public abstract void onError(int code);

    protected abstract void afterInitSession();
}
