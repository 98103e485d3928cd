package com.renbenix.obtenix.phone;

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

/** The contacts home: the friend list, card and list views, online states by 1012/1013, the message badge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void friendsWithOnlineStateFromTheProbeAndTheMessageBadge() {
        Family f = Family.create();
        try (Peer dev = f.device()) {
            String name = dev.me.get("user_name").getAsString();
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_master_itemcontact_name").equals(name), 10000));

            d.run("tap tv_more");
            d.run("item lv_master_more 0");
            assertTrue(d.has("lv_contact") && !d.has("pager_container"));
            assertTrue(d.waitUntil(() -> dev.last(1012) != null && Home.text(d, "tv_contact_online").equals("在线"), 10000));

            dev.message(f.id, 1, "在吗");
            assertTrue(d.waitUntil(() -> d.has("tv_master_contact_newmessage"), 10000));

            d.run("tap tv_more");
            d.run("item lv_master_more 0");
            assertTrue(d.has("pager_container") && !d.has("lv_contact"));
        }
    }

    /** The state is the peer's answer, not the server's: a device that does not answer the probe is offline. */
    @Test
    public void aDeviceThatDoesNotAnswerIsOfflineUntilItProbes() {
        Family f = Family.create();
        try (Peer dev = f.device()) {
            dev.answerProbes = false;
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            d.run("tap tv_more");
            d.run("item lv_master_more 0");
            assertTrue(d.waitUntil(() -> dev.last(1012) != null, 10000));
            d.passTime(6000);
            assertTrue(Home.text(d, "tv_contact_online").equals("离线"));

            dev.probe(Peer.topicOf(f.id));
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_contact_online").equals("在线"), 10000));
            assertTrue(d.waitUntil(() -> dev.last(1013) != null, 10000));
        }
    }
}
