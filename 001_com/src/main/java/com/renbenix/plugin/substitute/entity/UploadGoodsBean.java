package com.renbenix.plugin.substitute.entity;

/**
 * 已上传的图片: url 及是否已上传.
 */
public class UploadGoodsBean {
    private String url;
    private boolean uploaded;

    public UploadGoodsBean() {
    }

    public UploadGoodsBean(String url, boolean uploaded) {
        this.url = url;
        this.uploaded = uploaded;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
