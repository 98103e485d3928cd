package com.obtenix.qmsdk.common;

import com.renbenix.common.IceServer;

/**
 * An ICE server with its measured ping time in ms.
 */
public class PingIceServerBean {
    private IceServer iceServer;
    private int time;

    public IceServer getIceServer() {
        return iceServer;
    }

    public void setIceServer(IceServer iceServer) {
        this.iceServer = iceServer;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
