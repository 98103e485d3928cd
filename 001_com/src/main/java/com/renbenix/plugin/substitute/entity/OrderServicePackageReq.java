package com.renbenix.plugin.substitute.entity;

public class OrderServicePackageReq {
    private long ppl_id;
    private String product_name;
    private int pageSize;

    public void setPpl_id(long ppl_id) {
        this.ppl_id = ppl_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
