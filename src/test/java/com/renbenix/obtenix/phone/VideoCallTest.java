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

/**
 * Video calls with the device (the WebRTC engine is the stand-in): out and in, accepted and hung up by
 * either side, refused, busy, unanswered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCallTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    /** The card's video button: the device gets the offer and answers; both are in the call; the phone hangs up. */
    @Test
    public void callOutAnsweredThenHungUp() {
        Family f = Family.create();
        try (Peer dev = f.device()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            d.run("tap civ_master_itemcontact_openvideo");
            assertTrue(d.waitUntil(() -> !dev.signals("offer").isEmpty(), 10000));
            assertEquals("正在呼叫…", Home.text(d, "tv_call_state"));
            dev.answer(dev.signals("offer").get(0));
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_call_state").startsWith("通话中"), 10000));
            d.run("tap iv_call_out_hungup");
            assertTrue(d.waitUntil(() -> !dev.signals("bye").isEmpty() && Home.text(d, "tv_call_end_duration").startsWith("通话结束"), 10000));
        }
    }

    /** The device calls: the phone rings, takes it (the device gets the answer), the device hangs up. */
    @Test
    public void callInAcceptedThenTheDeviceHangsUp() {
        Family f = Family.create();
        try (Peer dev = f.device()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            dev.offer(f.id);
            assertTrue(d.waitUntil(() -> d.has("iv_call_in_accept"), 10000));
            assertEquals("邀请你视频通话", Home.text(d, "tv_call_state"));
            d.run("tap iv_call_in_accept");
            assertTrue(d.waitUntil(() -> !dev.signals("answer").isEmpty() && Home.text(d, "tv_call_state").startsWith("通话中"), 10000));
            dev.bye(f.id);
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_call_end_duration").startsWith("通话结束"), 10000));
        }
    }

    /** 拒绝: the device gets a bye; the phone is back on the contacts. */
    @Test
    public void refuseAnIncomingCall() {
        Family f = Family.create();
        try (Peer dev = f.device()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            dev.offer(f.id);
            assertTrue(d.waitUntil(() -> d.has("iv_call_in_refuse"), 10000));
            d.run("tap iv_call_in_refuse");
            assertTrue(d.waitUntil(() -> !dev.signals("bye").isEmpty() && d.has("civ_master_contact_myphoto"), 10000));
        }
    }

    /** A busy device (1005) is told and the call ends; in a call, the phone answers another caller with 1005. */
    @Test
    public void busyBothWays() {
        Family f = Family.create();
        try (Peer dev = f.device(); Peer other = f.device()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            String name = Home.text(d, "tv_master_itemcontact_name");
            Peer first = name.equals(dev.me.get("user_name").getAsString()) ? dev : other;
            Peer second = first == dev ? other : dev;
            d.run("tap civ_master_itemcontact_openvideo");
            assertTrue(d.waitUntil(() -> !first.signals("offer").isEmpty(), 10000));
            first.send(Peer.topicOf(f.id), 1005, null);
            assertTrue(d.waitUntil(() -> d.has("\"" + name + "正忙，请稍后再拨\"") && d.has("civ_master_contact_myphoto"), 10000));

            d.run("wait 600");
            first.offer(f.id);
            assertTrue(d.waitUntil(() -> d.has("iv_call_in_accept"), 10000));
            d.run("tap iv_call_in_accept");
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_call_state").startsWith("通话中"), 10000));
            second.offer(f.id);
            assertTrue(d.waitUntil(() -> second.last(1005) != null, 10000));
            assertTrue(Home.text(d, "tv_call_state").startsWith("通话中"));
            d.run("tap iv_call_out_hungup");
        }
    }

    /** Nobody answers: after 60 s the call ends and the device is told (bye), so it stops ringing. */
    @Test
    public void unansweredCallTimesOut() {
        Family f = Family.create();
        try (Peer dev = f.device()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            d.run("tap civ_master_itemcontact_openvideo");
            assertTrue(d.waitUntil(() -> !dev.signals("offer").isEmpty(), 10000));
            d.passTime(55000);
            assertTrue(d.has("tv_call_state") && dev.signals("bye").isEmpty());
            assertTrue(d.waitUntil(() -> !dev.signals("bye").isEmpty() && !d.has("tv_call_state"), 20000));
        }
    }
}
