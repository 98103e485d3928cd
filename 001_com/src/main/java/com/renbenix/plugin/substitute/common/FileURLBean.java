package com.renbenix.plugin.substitute.common;

/**
 * 文件上传结果: 服务器上的相对路径.
 */
public class FileURLBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
