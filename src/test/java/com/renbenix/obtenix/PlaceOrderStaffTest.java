package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubs.device.Device;
import stubs.server.StubServer;
import testing.Home;
import testing.Staff;

/** Place an order for the person whose card is read: bought services and goods. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceOrderStaffTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void cardReadThenServiceAndGoodsOrdered() {
        Device d = Staff.login();
        d.run("tap tv_addOrder");
        d.run("tap btn_addOrder");
        assertEquals("请您至少选择一种商品或服务!", Home.text(d, "tv_showmsg"));

        d.run("nfc 04C03A0A615780");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_name").equals("王秀英"), 10000));
        assertEquals("NFC0001", Home.text(d, "tv_card_number"));
        assertTrue(Home.text(d, "tv_balance").matches("\\d+\\.\\d\\d"));
        pick(d, "add_service", "上门助浴");
        pick(d, "add_goods", "防滑拐杖");
        assertEquals(1, ((ListView) d.find("service_listview")).getCount());
        assertEquals(1, ((ListView) d.find("goods_listview")).getCount());

        d.run("tap btn_addOrder");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("下单成功") && Staff.orders(d).size() >= 2, 10000));
        List<OrderBasicInfoWeb> sent = Staff.orders(d);
        assertEquals("防滑拐杖", sent.get(0).getProduct_name());
        assertEquals("上门助浴", sent.get(1).getProduct_name());
    }

    /** 李建国's 健康监测 package has one use left: picked twice, one order is placed and the other fails (120). */
    @Test
    public void partialFailureIsReported() {
        Device d = Staff.login();
        d.run("tap tv_addOrder");
        d.run("nfc 04A1B2C3D4E5F6");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_name").equals("李建国"), 10000));
        d.run("tap add_service");
        assertTrue(d.waitUntil(() -> d.has("\"健康监测\""), 10000));
        d.run("tap \"健康监测\"");
        d.run("tap \"健康监测\"");
        d.run("tap btn_ok");
        d.passTime(600);
        d.run("tap btn_addOrder");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("部分记录操作失败") && !Staff.orders(d).isEmpty(), 10000));
        assertEquals("健康监测", Staff.orders(d).get(0).getProduct_name());
    }

    /** Opens the chooser, taps the item with this name and confirms. */
    private static void pick(Device d, String chooser, String name) {
        d.run("tap " + chooser);
        assertTrue(d.waitUntil(() -> d.has("\"" + name + "\""), 10000));
        d.run("tap \"" + name + "\"");
        d.run("tap btn_ok");
        d.passTime(600);
    }
}
