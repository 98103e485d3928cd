package com.renbenix.plugin.substitute.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;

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
import testing.Phone;

/** Notifications (phone): a friend request passed, a new message opening the friend's history, an order notice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotifyTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    private static void go(Device d, String command) {
        d.run(command);
        d.passTime(400);
    }

    /** The contacts home shows the new-notice mark; its message icon opens the notices. */
    private static void openNotices(Device d) {
        assertTrue(d.waitUntil(() -> d.has("tv_master_contact_newmessage"), 10000));
        go(d, "tap iv_master_contact_message");
    }

    @Test
    public void friendRequestIsPassed() {
        Device d = Phone.seed();
        String tel = "139" + String.format("%08d", System.currentTimeMillis() % 100000000);
        try (Peer other = Peer.newPhone(tel, "pw1234")) {
            JsonObject request = new JsonObject();
            request.addProperty("friend_id", 10001);
            other.call("/app/relation/addfriend", "relationinfo", request);
            openNotices(d);
            assertEquals(tel, Home.text(d, "tv_friend_name"));
            d.run("tap tv_newfriend_pass");
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("已通过"), 10000));
            assertFalse(d.has("tv_newfriend_pass"));
            // the server tells the one who asked: accepted (5)
            assertTrue(d.waitUntil(() -> other.last(5) != null, 10000));
            JsonObject remove = new JsonObject();
            remove.addProperty("friend_id", 10001);
            other.call("/app/relation/delfriend", "relationinfo", remove);
        }
    }

    @Test
    public void newMessageNoticeOpensTheFriendsHistory() {
        Device d = Phone.seed();
        try (Peer home = Peer.device(Home.SEED, "3456")) {
            home.message(10001, 1, "今天好");
            openNotices(d);
            assertEquals("收到家里的设备的新消息", Home.text(d, "tv_new_msg"));
            go(d, "item lv_new_msg 0");
            assertEquals("家里的设备", Home.text(d, "tv_history_name"));
            assertTrue(d.has("\"今天好  \""));
        }
    }

    @Test
    public void orderNoticeOpensMyOrders() {
        Device d = Phone.seed();
        // the service staff finish the user's order 9001 (上门理发), paid from the elder's card
        try (Peer staff = Peer.staff("13800000005", "123456")) {
            JsonObject pay = new JsonObject();
            pay.addProperty("orderID", 9001);
            pay.addProperty("payWay", 3);
            pay.addProperty("nfcInternalID", "04C03A0A615780");
            pay.addProperty("password", "123456");
            staff.call("/app/user/nfcpay", "payInfo", pay);
        }
        openNotices(d);
        assertEquals("【家人】订单已完成，服务人员：上门理发", Home.text(d, "tv_has_order"));
        go(d, "tap tv_has_order");
        assertEquals(MyOrderFragment.class.getName(), FragmentSwitcher.getInstance().currentTag);
        assertTrue(d.waitUntil(() -> d.has("\"GD20240901001\""), 10000));
    }
}
