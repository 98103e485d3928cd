package com.renbenix.plugin.substitute.entity;

/**
 * 工单状态变化提醒.
 */
public class OrderStateNotify {
    private long id;
    private int orderStatus;
    private String orderTxt;

    public void setId(long id) {
        this.id = id;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderTxt() {
        return orderTxt;
    }

    public void setOrderTxt(String orderTxt) {
        this.orderTxt = orderTxt;
    }
}
