package com.renbenix.obtenix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** A friend's alias and the own name renamed on the server; a friend removed on both sides. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NamesTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void renameAliasAndOwnNameThenRemoveTheFriend() {
        Family f = Family.create();
        try (Peer dev = f.device()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            d.run("tap pov_master_itemcontact_option");
            d.run("tap \"详细信息\"");
            d.run("wait 400");
            d.run("tap iv_history_more");
            d.run("wait 400");
            d.run("tap rl_master_history_more_name");
            d.run("type et_modifyname_newname 客厅");
            d.run("tap tv_modifyname_save");
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_master_history_more_name").equals("客厅"), 10000));
            d.run("back");
            d.run("back");
            assertEquals("客厅", Home.text(d, "tv_master_itemcontact_name"));

            d.run("wait 400");
            d.run("tap civ_master_contact_myphoto");
            d.run("wait 400");
            d.run("tap rl_mastersetting_myinfo");
            d.run("wait 400");
            d.run("tap rl_myinfo_myname");
            d.run("type et_modifyname_newname 小李");
            d.run("tap tv_modifyname_save");
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_myinfo_myname").equals("小李"), 10000));
            assertTrue(dev.call("/app/relation/getfriend", null, null).toString().contains("\"user_name\":\"小李\""));
            d.run("back");
            d.run("back");

            d.run("wait 400");
            d.run("tap pov_master_itemcontact_option");
            d.run("tap \"移除\"");
            d.run("tap btn_ok");
            assertTrue(d.waitUntil(() -> d.has("\"移除成功\""), 10000));
            assertFalse(d.has("\"客厅\""));
            assertTrue(d.waitUntil(() -> dev.last(7) != null, 10000));
            assertFalse(dev.call("/app/relation/getfriend", null, null).toString().contains("\"friend_id\":" + f.id));
        }
    }
}
