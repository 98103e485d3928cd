package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import testing.Peer;
import testing.Staff;

/** 李建国's night care (9010) goes to 刘阿姨, found by name: it leaves 陈护理's orders for hers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReassignStaffTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void orderReassignedToAnotherStaffMember() {
        Device d = Staff.login();
        Staff.open(d, "夜间陪护");
        d.run("tap btn_revise");
        assertTrue(d.waitUntil(() -> d.has("\"张师傅\""), 10000));
        d.run("type input_search_query 刘");
        d.run("ime input_search_query");
        d.run("item my_list_view 0");
        assertEquals("刘阿姨", Home.text(d, "tv_name"));
        d.run("tap btn_ok");
        assertTrue(d.waitUntil(() -> d.has("tv_addOrder") && !Staff.orders(d).isEmpty(), 10000));
        assertTrue(Staff.orders(d).stream().noneMatch(o -> o.getId() == 9010));
        // 刘阿姨 (a service user on the phone) has it now
        try (Peer liu = Peer.phone("13800000006", "123456")) {
            JsonObject query = new JsonObject();
            query.addProperty("order_status", 2);
            boolean hers = false;
            for (JsonElement e : liu.call("/app/user/getorderlist", "orderInfo", query).getAsJsonArray()) {
                hers |= e.getAsJsonObject().get("id").getAsLong() == 9010;
            }
            assertTrue(hers);
        }
    }
}
