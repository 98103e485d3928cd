package com.renbenix.obtenix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import testing.Family;
import testing.Home;
import testing.Peer;
import testing.Phone;

/** Search a user and invite them to the device; the invited side passes in Notifications; a refusal is told. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    /** Share → 查找 → the user found → 邀请: the device adds them (1025, then its list 1028) or refuses (1029). */
    @Test
    public void searchAndInviteThroughTheDevice() {
        Family f = Family.create(), friend = Family.create(), other = Family.create();
        try (Peer dev = f.device()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            d.run("tap pov_master_itemcontact_option");
            d.run("tap \"分享给亲友\"");
            d.run("wait 400");
            d.run("tap tv_share_search");
            d.run("type et_mater_inv2_phonenum " + Family.number());
            d.run("tap tv_master_inv2_ok");
            assertTrue(d.waitUntil(() -> d.has("\"没有找到该用户\""), 10000));
            d.run("wait 400");
            d.run("tap tv_share_search");
            d.run("type et_mater_inv2_phonenum " + friend.tel);
            d.run("tap tv_master_inv2_ok");
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_friend_phone").equals(friend.tel), 10000));
            d.run("tap tv_newfriend_pass");
            assertTrue(d.waitUntil(() -> dev.last(1025) != null, 10000));
            JsonObject share = dev.last(1025);
            assertEquals(friend.id, share.getAsJsonObject("friendInfo").get("friend_id").getAsLong());
            dev.takeShare(share);
            assertTrue(d.waitUntil(() -> !d.has("progress"), 10000));
            try (Peer invited = Peer.phone(friend.tel, Family.PWD)) {
                assertTrue(invited.call("/app/relation/getfriend", null, null).toString().contains("\"friend_flag\":30"));
            }

            d.run("wait 400");
            d.run("tap tv_share_search");
            d.run("type et_mater_inv2_phonenum " + friend.tel);
            d.run("tap tv_master_inv2_ok");
            assertTrue(d.waitUntil(() -> d.has("\"已邀请\""), 10000));
            d.run("back");
            d.run("wait 400");
            d.run("tap tv_share_search");
            d.run("type et_mater_inv2_phonenum " + other.tel);
            d.run("tap tv_master_inv2_ok");
            assertTrue(d.waitUntil(() -> d.has("tv_newfriend_pass"), 10000));
            d.run("tap tv_newfriend_pass");
            assertTrue(d.waitUntil(() -> dev.got(1025).size() == 2, 10000));
            dev.send(Peer.topicOf(f.id), 1029, null);
            assertTrue(d.waitUntil(() -> d.has("\"邀请好友失败\"") && !d.has("progress"), 10000));
        }
    }

    /** Another family's device asks this user; the badge shows; Notifications → 通过; the device is then in the contacts. */
    @Test
    public void requestPassedInNotifications() {
        Family f = Family.create();
        try (Peer dev = Family.create().device()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            JsonObject ask = new JsonObject();
            ask.addProperty("friend_id", f.id);
            dev.call("/app/relation/addfriend", "relationinfo", ask);
            assertTrue(d.waitUntil(() -> d.has("tv_master_contact_newmessage"), 10000));
            d.run("tap iv_master_contact_message");
            String name = dev.me.get("user_name").getAsString();
            assertEquals(name, Home.text(d, "tv_friend_name"));
            d.run("tap tv_newfriend_pass");
            assertTrue(d.waitUntil(() -> d.has("\"已通过\""), 10000));
            assertTrue(d.waitUntil(() -> dev.last(5) != null, 10000));
            d.run("back");
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_master_itemcontact_name").equals(name), 10000));
        }
    }
}
