package com.renbenix.plugin.substitute.entity;

import java.util.List;

/**
 * 下单请求: 服务单和商品单.
 */
public class OrderAccpetOrderAddReqInfo {
    private List<OrderBasicInfoWeb> accpetList;
    private List<OrderBasicInfoWeb> orderList;

    public void setAccpetList(List<OrderBasicInfoWeb> accpetList) {
        this.accpetList = accpetList;
    }

    public void setOrderList(List<OrderBasicInfoWeb> orderList) {
        this.orderList = orderList;
    }
}
