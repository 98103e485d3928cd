package com.renbenix.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * ICE (STUN/TURN) 服务器; password 由调用方直接读取.
 */
public class IceServer implements Serializable {
    public String uri;
    private String username;
    public String password;

    public IceServer() {
    }

    public IceServer(String uri, String username, String password) {
        this.uri = uri;
        this.username = username;
        this.password = password;
    }

    public String getUri() {
        return uri;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public IceServer clone() {
        return new IceServer(uri, username, password);
    }

    // 按值比较 (PingThread 用克隆件查找)
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IceServer)) return false;
        IceServer s = (IceServer) o;
        return Objects.equals(uri, s.uri) && Objects.equals(username, s.username)
                && Objects.equals(password, s.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, username, password);
    }
}
