package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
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

/** Timers: a timer set from the phone (1021) is acknowledged (1022), listed on the device and switched off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class LocalTimerHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void phoneTimerListedAndSwitched() {
        try (Peer phone = Peer.phone("13800000001", "123456")) {
            Device d = Home.seed();
            JsonObject timer = new JsonObject();
            timer.addProperty("type", 1);
            timer.addProperty("delay", 1800); // seconds: 00:30 UTC, 08:30 in Beijing
            timer.addProperty("name", "吃药");
            timer.addProperty("mms", "记得吃降压药");
            timer.addProperty("enable", "enable");
            JsonArray timers = new JsonArray();
            timers.add(timer);
            JsonObject setting = new JsonObject();
            setting.add("timerlst", timers);
            phone.send(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome(), 1021, setting);
            assertTrue(d.waitUntil(() -> phone.last(1022) != null, 10000));

            d.run("tap iv_subcontact_set");
            d.run("wait 600"); // screens switch at most every 500 ms
            d.run("tap tv_setting_timer");
            assertEquals("08:30", Home.text(d, "tv_remotetimer_time"));
            assertEquals("吃药,不重复", Home.text(d, "tv_remotetimer_weeks"));
            assertEquals("记得吃降压药", Home.text(d, "tv_remotetimer_text"));
            d.run("tap sv_remotetimer_enable");
            assertEquals("disable", HostInterfaceManager.getHostApplicationItf().getRemoteSetting().getTimerlst().get(0).getEnable());
        }
    }
}
