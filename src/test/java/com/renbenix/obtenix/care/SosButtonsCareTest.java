package com.renbenix.obtenix.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;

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

/** On ":sosbtn:", the home's "I'm OK" button sends the OK text to the family; its SOS button sends the SOS text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class SosButtonsCareTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void okAndSosButtons() {
        try (Peer phone = Peer.phone("13800000001", "123456")) {
            Device d = Home.seed();
            d.run("tap iv_send_sms_to_ok");
            assertTrue(d.waitUntil(() -> phone.last(1024) != null, 10000));
            JsonElement got = phone.call("/app/user/pullmsg", null, null);
            assertTrue(got.toString(), got.toString().contains("平安报告：家里的设备一切安好"));

            d.run("tap iv_send_sms_to_ecp");
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("求助短信已发送"), 10000));
            got = phone.call("/app/user/pullmsg", null, null);
            assertEquals(1, got.getAsJsonArray().size());
            assertTrue(got.toString(), got.toString().contains("紧急求助：家里的设备需要帮助，请尽快联系！"));
        }
    }
}
