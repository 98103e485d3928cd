package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.renbenix.plugincommon.HostInterfaceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Board;
import stubs.device.Device;
import stubs.server.StubServer;
import testing.Home;
import testing.Peer;

/**
 * A new board registers the device (fast_regist); unbound, it shows the bind view with its QR code and
 * function code; the phone's bind request (1007) binds it, and the home then lists the phone's user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class BindHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void newDeviceShowsBindViewAndPhoneBindsIt() {
        Device d = Home.start(String.format("HD02%08d", System.currentTimeMillis() % 100000000));
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_sub_firstuse_code").matches("\\d{6}"), 30000));
        assertTrue(d.has("im_sub_firstuse_qr"));
        assertTrue(!d.find("my_grid_view").isEnabled());

        try (Peer phone = Peer.phone("13800000001", "123456")) {
            JsonObject bind = new JsonObject();
            bind.addProperty("phoneNum", "13800000001");
            bind.addProperty("topic", phone.topic());
            String device = HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome();
            phone.send(device, 1007, bind);
            assertTrue(d.waitUntil(() -> phone.last(1009) != null, 15000));
            phone.probe(device); // the phone's contacts, loaded again on 1009, probe the new device
            assertTrue(d.waitUntil(() -> !d.has("im_sub_firstuse_qr") && Home.text(d, "tv_subcontactitem_name").equals("张三"), 20000));
            assertEquals("13800000001", HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
        }
    }
}
