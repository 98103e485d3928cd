package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.PluginCommon;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Device;
import stubs.server.StubServer;

/** Home device: the plugin starts in device mode on the device home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginStartHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void startsOnDeviceHome() {
        Device d = Device.launch();
        assertTrue(d.waitUntil(() -> d.top() instanceof SafeDLProxyActivity && d.has("rl_sub_contact"), 15000));
        assertEquals("obtenix.device", PluginCommon.start_mode);
        assertEquals(SubContactFragment.class.getName(), FragmentSwitcher.getInstance().currentTag);
    }
}
