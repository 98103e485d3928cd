package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugincommon.HostInterfaceManager;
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

/** The board's serial number logs the device in (fast_login); the home shows its name and contacts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class BoardLoginHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void boardSerialLogsTheDeviceIn() {
        Device d = Home.seed();
        assertEquals("HD0001123456", PreferenceUtil.getInstance().getDevSN());
        assertEquals("HD0001123456".substring(0, 8), PreferenceUtil.getInstance().getIdentity());
        assertEquals(10002, HostInterfaceManager.getHostApplicationItf().get_me().getId());
        assertEquals(3, BleConnectManager.getInstance().getBleState());
        assertEquals("张三", Home.text(d, "tv_subcontactitem_name"));
        assertTrue(d.find("my_grid_view").isEnabled());
    }
}
