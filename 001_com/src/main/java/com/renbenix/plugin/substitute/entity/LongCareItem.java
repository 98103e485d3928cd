package com.renbenix.plugin.substitute.entity;

/**
 * 长护服务项目 (nfcpay 的 itemList 元素).
 */
public class LongCareItem {
    private String item_name;

    public String getItem_name() {
        return item_name;
    }
}
