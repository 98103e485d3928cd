package com.renbenix.plugin.substitute.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderStatusChangeMessageUtilTest {

    @Test
    public void messageByClientAndStatus() {
        assertEquals("您有一个新订单，服务人员：李四",
                OrderStatusChangeMessageUtil.getNotificationMesage(OrderStatusChangeMessageUtil.TYPE_DEVICE_CLIENT, 1, "李四"));
        assertEquals("订单已完成，服务人员：李四",
                OrderStatusChangeMessageUtil.getNotificationMesage(OrderStatusChangeMessageUtil.TYPE_DEVICE_CLIENT, 3, "李四"));
        assertEquals("【家人】订单已取消，服务人员：李四",
                OrderStatusChangeMessageUtil.getNotificationMesage(OrderStatusChangeMessageUtil.TYPE_CHILD_CLIENT, 4, "李四"));
        assertEquals("订单状态已变更：李四",
                OrderStatusChangeMessageUtil.getNotificationMesage(OrderStatusChangeMessageUtil.TYPE_WEB_CLIENT, 2, "李四"));
    }

    @Test
    public void staffGetsOnlyAssignAndCancel() {
        int staff = OrderStatusChangeMessageUtil.TYPE_SERVICE_STAFF_CLIENT;
        assertEquals("您有一个新的指派订单", OrderStatusChangeMessageUtil.getNotificationMesage(staff, 2, "x"));
        assertEquals("您的一个订单已被取消", OrderStatusChangeMessageUtil.getNotificationMesage(staff, 4, "x"));
        assertEquals("", OrderStatusChangeMessageUtil.getNotificationMesage(staff, 1, "x"));
    }
}
