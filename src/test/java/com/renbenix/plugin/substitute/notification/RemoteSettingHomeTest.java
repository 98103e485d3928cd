package com.renbenix.plugin.substitute.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
 * The home device's side of remote timers and settings: a new device answers its owner's request (1019) with its
 * settings (1020, no timers yet), takes a changed setting (1021) as its own and confirms it (1022).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class RemoteSettingHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void newDeviceSendsItsSettingsAndTakesATimer() {
        Device d = Home.seed();
        try (Peer owner = Peer.phone("13800000001", "123456")) {
            owner.send(Peer.topicOf(10002), 1019, null);
            assertTrue(d.waitUntil(() -> owner.last(1020) != null, 10000));
            JsonObject setting = owner.last(1020);
            assertEquals(0, setting.getAsJsonArray("timerlst").size());
            assertEquals(3, setting.get("iAutoAnswerNum").getAsInt());
            assertEquals("家里的设备", setting.get("username").getAsString());

            JsonArray timers = new JsonArray();
            timers.add(JsonParser.parseString("{\"type\":3,\"delay\":-7200,\"period\":-7200,\"name\":\"喝水\",\"weeks\":\",2,4,\",\"mms\":\"该喝水了\",\"enable\":\"enable\"}"));
            setting.add("timerlst", timers);
            owner.send(Peer.topicOf(10002), 1021, setting);
            assertTrue(d.waitUntil(() -> owner.last(1022) != null, 10000));
            assertEquals("该喝水了", HostInterfaceManager.getHostApplicationItf().getRemoteSetting().getTimerlst().get(0).getMms());
        }
    }
}
