package com.renbenix.plugin.substitute.entity;

public class ProductReq {
    private String name;
    private int pageSize;

    public void setName(String name) {
        this.name = name;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
