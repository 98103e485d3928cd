package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.plugin.substitute.fragment.FirstUseFragment;
import com.renbenix.plugin.substitute.fragment2.LoginFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Device;
import stubs.server.StubServer;

/** Phone: the launcher hands over to the plugin, which shows the first start screen; 马上开始 opens Login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginStartTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void firstStartShowsFirstUseThenLogin() {
        Device d = Device.launch();
        assertTrue(d.waitUntil(() -> d.top() instanceof SafeDLProxyActivity && d.has("tv_first_use_startnow"), 15000));
        assertEquals(FirstUseFragment.class.getName(), FragmentSwitcher.getInstance().currentTag);

        d.run("tap tv_first_use_startnow");
        assertEquals(LoginFragment.class.getName(), FragmentSwitcher.getInstance().currentTag);
        assertTrue(d.has("et_login_tel") && d.has("et_login_passwd") && d.has("tv_login_confirm"));
    }
}
