package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtenix.qmsdk.mqtt.MqttUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Device;
import stubs.server.StubServer;
import testing.Home;
import testing.Phone;
import testing.Staff;

/** A service user on the phone (刘阿姨, category 3): 工单管理 lists her work orders by state; one's detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkOrderTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void workOrdersByStateAndDetail() {
        Device d = Phone.login(Device.launch(), "13800000006", "123456");
        d.run("tap tv_more");
        d.run("item lv_master_more 3");
        assertTrue(d.waitUntil(() -> Staff.orders(d).stream().anyMatch(o -> o.getId() == 9011), 10000));
        assertTrue(Staff.orders(d).stream().allMatch(o -> o.getOrder_status() == 2));
        d.run("tap tv_had_complete");
        assertTrue(d.waitUntil(() -> Staff.orders(d).stream().anyMatch(o -> o.getId() == 9012), 10000));
        assertTrue(Staff.orders(d).stream().allMatch(o -> o.getOrder_status() == 3));
        d.run("tap tv_had_send_order");
        assertTrue(d.waitUntil(() -> Staff.orders(d).stream().anyMatch(o -> o.getId() == 9011), 10000));
        // the screen switcher takes no new screen within 0.5 s of the last switch
        d.passTime(600);
        d.run("tap \"上门助浴\"");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_order_no").equals("GD20240902011"), 10000));
        assertEquals("水温不要太高", Home.text(d, "tv_order_note"));
        assertEquals("已派单", Home.text(d, "tv_order_state"));
    }
}
