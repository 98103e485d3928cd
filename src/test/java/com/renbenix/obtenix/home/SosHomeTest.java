package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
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
 * A long press of the board's key calls the owner while online; with nobody online it sends the SOS
 * text by SMS (/app/user/sendsms) and as a message to the family.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class SosHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void longKeyCallsTheOwnerElseSendsSos() {
        Peer phone = Peer.phone("13800000001", "123456");
        Device d = Home.seed();
        d.run("battery 80 not");
        assertTrue(d.waitUntil(() -> HostInterfaceManager.getHostApplicationItf().get_friendById(10001).getUser_online() == 2, 10000));
        d.run("board key long");
        assertTrue(d.waitUntil(() -> !phone.signals("offer").isEmpty(), 10000));
        assertEquals("call_out", FragmentSwitcher.getInstance().currentTag);
        phone.bye(10002);
        assertTrue(d.waitUntil(() -> d.has("my_grid_view"), 10000));

        phone.close();
        assertTrue(d.waitUntil(() -> HostInterfaceManager.getHostApplicationItf().get_friendById(10001).getUser_online() == 1, 10000));
        d.run("board key long");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("求助短信已发送"), 10000));
        try (Peer again = Peer.phone("13800000001", "123456")) {
            JsonElement msgs = again.call("/app/user/pullmsg", null, null);
            assertTrue(msgs.toString(), msgs.toString().contains("家里的设备"));
        }
    }
}
