/*
 * Groups a friend's info with the view, container layout and WebRTC SurfaceViewRenderer that show
 * that friend's video, so callers can pass them around as one unit. It only stores references: the
 * no-argument constructor leaves all four null, and no setter checks, detaches or releases the old
 * view or renderer it replaces.
 */
package com.renbenix.plugin.substitute.entity;

import android.view.View;
import android.view.ViewGroup;

import com.renbenix.common.bean.FriendInfo;

import org.webrtc.SurfaceViewRenderer;

/**
 * 存储需要绑定的好友信息
 *
 */
public class FriendVideoBean {
    /**
     * The four fields are set independently and nothing ties friendInfo to the renderer, so
     * keeping them consistent is up to whoever fills this object.
     */
    private FriendInfo friendInfo;
    private View view;
    private ViewGroup layout;
    private SurfaceViewRenderer renderer;

    public FriendVideoBean() {
    }

    public FriendVideoBean(FriendInfo friendInfo, View view, ViewGroup layout, SurfaceViewRenderer renderer) {
        this.friendInfo = friendInfo;
        this.view = view;
        this.layout = layout;
        this.renderer = renderer;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public void setFriendInfo(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }

    public ViewGroup getLayout() {
        return layout;
    }

    public void setLayout(ViewGroup layout) {
        this.layout = layout;
    }

    public SurfaceViewRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(SurfaceViewRenderer renderer) {
        this.renderer = renderer;
    }

}
