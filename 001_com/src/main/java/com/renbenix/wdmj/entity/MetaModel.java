package com.renbenix.wdmj.entity;

/**
 * 加密结果: meta 关键字和令牌.
 */
public class MetaModel {
    private String keywords;
    private String token;

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
