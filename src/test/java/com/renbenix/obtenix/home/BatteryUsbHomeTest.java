package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbenix.plugin.substitute.fragment.BlackFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.util.PreferenceUtil;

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
 * A low battery lights the board's battery LED and, confirmed 10 s later, shows on the home bar; with
 * USB attached the screen blanks when its bright time is over (10 s at low battery) and comes back for a message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class BatteryUsbHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void lowBatteryLedAndBarUsbBlanksTheScreen() {
        try (Peer phone = Peer.phone("13800000001", "123456")) {
            Device d = Home.seed();
            d.run("battery 10 not");
            assertTrue(d.waitUntil(() -> Boolean.TRUE.equals(Board.led()), 5000));
            assertTrue(d.waitUntil(() -> d.has("\"电量低，请及时充电\""), 15000));

            d.run("board key short"); // bright for 10 s at low battery
            d.run("broadcast android.hardware.usb.action.USB_DEVICE_ATTACHED");
            assertEquals("1", PreferenceUtil.getInstance().getString("BrightscreenWay", ""));
            assertTrue(d.waitUntil(() -> BlackFragment.class.getName().equals(FragmentSwitcher.getInstance().currentTag), 15000));
            assertEquals(0f, brightness(d), 0);

            phone.message(10002, 1, "醒醒");
            assertTrue(d.waitUntil(() -> d.has("\"醒醒\""), 10000));
            assertEquals(1f, brightness(d), 0);
            d.run("broadcast android.hardware.usb.action.USB_DEVICE_DETACHED");
            assertEquals("0", PreferenceUtil.getInstance().getString("BrightscreenWay", ""));
        }
    }

    /** The window's brightness, 0..1. */
    private static float brightness(Device d) {
        return d.top().getWindow().getAttributes().screenBrightness;
    }
}
