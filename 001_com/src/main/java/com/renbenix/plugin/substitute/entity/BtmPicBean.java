package com.renbenix.plugin.substitute.entity;

/**
 * 底部菜单的一项: 图片资源 id.
 */
public class BtmPicBean {
    private int resId;

    public BtmPicBean() {
    }

    public BtmPicBean(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
