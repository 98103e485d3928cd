/*
 * Delivers NetWork results through a Handler, by default on the host application's main looper, so
 * processMessage and onError run on that thread.
 */
package com.renbenix.wdmj.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renbenix.plugincommon.HostInterfaceManager;

public abstract class NetCallBack extends Handler {

    public NetCallBack() {
        super(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper());
    }

    public NetCallBack(Looper looper){
        super(looper);
    }
    /**
     * 处理消息：what为1000时按错误回调onError，其余交给processMessage
     */
    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        switch (msg.what)
        {
            // 1000 is the only code that routes to onError. Any other what goes on with msg.obj
            // cast to String, which must hold a String or null.
            case 1000:
                processError(1000);
                break;
            default:
                processMessage(msg.what,(String)msg.obj);
                break;
        }
    }
    public abstract void processMessage(int what,String ret);
    public abstract void onError(int code);
    private void processError(int code)
    {
        onError(code);
    }
}
