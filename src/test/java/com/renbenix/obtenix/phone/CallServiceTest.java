package com.renbenix.obtenix.phone;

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
import testing.Family;
import testing.Home;
import testing.Peer;
import testing.Phone;

/** Contacts → 更多 → 呼叫服务: the operators are probed (1012) and the first to answer (1013) is called. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallServiceTest {
    /** The operator of lists.json (运营中心). */
    private static final String OPERATOR = "4008000000";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void theOperatorThatAnswersIsCalled() {
        Family f = Family.create();
        try (Peer operator = Peer.phone(OPERATOR, "123456")) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            d.run("tap tv_more");
            d.run("item lv_master_more 2");
            assertTrue(d.waitUntil(() -> !operator.signals("offer").isEmpty(), 15000));
            assertEquals(f.id, operator.last(1012).get("uid").getAsLong());
            assertEquals("cellphone", operator.signals("offer").get(0).get("offertype").getAsString());
            assertEquals("运营中心", Home.text(d, "tv_call_name"));
            d.run("tap iv_call_out_hungup");
            assertTrue(d.waitUntil(() -> !operator.signals("bye").isEmpty(), 10000));
        }
    }

    /** No operator answers the probe: after 10 s the busy message, and no call. */
    @Test
    public void noOperatorOnlineIsBusyAfterTenSeconds() {
        Family f = Family.create();
        try (Peer operator = Peer.phone(OPERATOR, "123456")) {
            operator.answerProbes = false;
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            d.run("tap tv_more");
            d.run("item lv_master_more 2");
            assertTrue(d.waitUntil(() -> operator.last(1012) != null, 10000));
            d.passTime(8000);
            assertTrue(!d.has("\"客服全忙，请稍后再拨\""));
            assertTrue(d.waitUntil(() -> d.has("\"客服全忙，请稍后再拨\""), 10000));
            assertTrue(operator.signals("offer").isEmpty() && d.has("civ_master_contact_myphoto"));
        }
    }
}
