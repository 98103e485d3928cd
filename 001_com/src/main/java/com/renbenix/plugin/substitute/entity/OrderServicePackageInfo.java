package com.renbenix.plugin.substitute.entity;

/**
 * 服务套餐订单.
 */
public class OrderServicePackageInfo {
    private long id;
    private String product_name;
    private String service_package_name;
    private String order_no;

    public long getId() {
        return id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getService_package_name() {
        return service_package_name;
    }

    public String getOrder_no() {
        return order_no;
    }
}
