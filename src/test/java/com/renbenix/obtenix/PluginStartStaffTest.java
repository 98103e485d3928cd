package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.plugin.substitute.fragment2.LoginFragment;
import com.renbenix.plugin.substitute.fragment2.ServiceStaffFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Device;
import stubs.server.StubServer;

/** Staff app: the plugin starts on Login (no first start screen); the seed staff user logs in to the staff home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginStartStaffTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void startsOnLoginAndLogsInToStaffHome() {
        Device d = Device.launch();
        assertTrue(d.waitUntil(() -> d.top() instanceof SafeDLProxyActivity && d.has("tv_login_confirm"), 15000));
        assertEquals(LoginFragment.class.getName(), FragmentSwitcher.getInstance().currentTag);

        d.run("type et_login_tel 13800000005");
        d.run("type et_login_passwd 123456");
        d.run("tap tv_login_confirm");
        assertTrue(d.waitUntil(() -> ServiceStaffFragment.class.getName().equals(FragmentSwitcher.getInstance().currentTag)
                && d.has("tv_addOrder"), 15000));
    }

    @Test
    public void newerStaffAppWaitsForTheUpdateChoice() {
        StubServer.setVersionXml(StubServer.seedVersionXml().replace("<sapp_version>12804240</sapp_version>", "<sapp_version>12804241</sapp_version>"));
        try {
            Device d = Device.launch();
            assertTrue(d.waitUntil(() -> d.has("button1"), 15000));
            d.passTime(3000);
            assertTrue(d.top() instanceof LogoActivity);
            d.run("tap button2");
            StartTest.assertHandedOver(d);
        } finally {
            StubServer.setVersionXml(StubServer.seedVersionXml());
        }
    }
}
