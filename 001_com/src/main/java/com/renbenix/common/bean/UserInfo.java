package com.renbenix.common.bean;

import com.renbenix.common.IceServer;
import java.util.LinkedList;

/**
 * 登录用户 (服务器 /app/login 返回).
 */
public class UserInfo extends FriendInfo {
    private long id;
    private int bind_type;
    private int user_category;
    private int user_sub_category;
    private String image_server_ip;
    private String plugin_version;
    private String user_pwd;
    private LinkedList<IceServer> iceServers = new LinkedList<>();

    public long getId() {
        return id;
    }

    public int getBind_type() {
        return bind_type;
    }

    public int getUser_category() {
        return user_category;
    }

    public int getUser_sub_category() {
        return user_sub_category;
    }

    public String getImage_server_ip() {
        return image_server_ip;
    }

    public String getPlugin_version() {
        return plugin_version;
    }

    public void setPlugin_version(String plugin_version) {
        this.plugin_version = plugin_version;
    }

    public void setUser_pwd(String user_pwd) {
        this.user_pwd = user_pwd;
    }

    public LinkedList<IceServer> getIceServers() {
        return iceServers;
    }

    public void setIceServers(LinkedList<IceServer> iceServers) {
        this.iceServers = iceServers;
    }
}
