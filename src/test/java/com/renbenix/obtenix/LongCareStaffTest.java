package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.plugin.substitute.entity.LongCareItem;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import stubs.device.Device;
import stubs.server.StubServer;
import testing.Home;
import testing.Staff;

/** 赵桂兰's long-term care (9003): she has no card, so one is bound first; then items, worker and times; done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongCareStaffTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void cardBoundThenItemsWorkerAndTimesDone() {
        Device d = Staff.login();
        Staff.open(d, "长期护理");
        d.run("tap btn_execute");
        assertTrue(d.waitUntil(() -> d.has("tv_no_card"), 10000));
        d.passTime(600);
        d.run("tap tv_no_card");
        d.run("nfc 04112233445566");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_card_num").equals("NFC0003"), 10000));
        d.run("tap btn_ok");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_card_num").equals("已开卡,卡号:NFC0003"), 10000));
        d.passTime(600);

        d.run("tap ll_fwxm");
        assertTrue(d.waitUntil(() -> d.has("\"翻身拍背\""), 10000));
        d.run("item lv_select_items 0");
        d.run("item lv_select_items 2");
        d.run("tap btn_ok");
        assertEquals("协助进食,翻身拍背", Home.text(d, "sel_fw"));
        d.passTime(600);
        d.run("tap ll_fwry");
        assertTrue(d.waitUntil(() -> d.has("\"刘阿姨\""), 10000));
        d.run("item my_list_view 0");
        d.run("tap btn_ok");
        assertEquals("刘阿姨", Home.text(d, "tv_sel_sname"));
        d.passTime(600);
        d.run("tap ll_fwtime");
        d.run("tap \"周一\"");
        d.run("type et_start_time 8:00");
        d.run("type et_end_time 10:00");
        d.run("tap btn_ok");
        d.passTime(600);
        d.run("tap btn_pay");
        assertTrue(d.waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // back on the staff home, on the done tab: the order with its items
        assertTrue(d.waitUntil(() -> Staff.orders(d).stream().anyMatch(o -> o.getId() == 9003), 10000));
        OrderBasicInfoWeb done = Staff.orders(d).stream().filter(o -> o.getId() == 9003).findFirst().get();
        assertEquals(3, (int) done.getOrder_status());
        Set<String> items = new HashSet<>();
        for (LongCareItem i : done.getItemList()) items.add(i.getItem_name());
        assertEquals(Set.of("协助进食", "翻身拍背"), items);
    }
}
