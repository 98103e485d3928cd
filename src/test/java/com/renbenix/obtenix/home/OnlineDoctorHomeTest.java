package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.wdmj.fragment.WDMJCallFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Board;
import stubs.device.Device;
import stubs.server.StubServer;
import testing.Health;
import testing.Home;
import testing.Peer;

/**
 * The online doctor: a department picked, the operators (运营中心, 4008000000) are asked; the first to
 * answer is called in WDMJCallFragment, with its chat panel; with none on, the busy message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineDoctorHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void a_noOperatorOnGivesTheBusyMessage() {
        Device d = department();
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("客服全忙，请稍后再拨"), 15000));
        assertFalse("call_out".equals(FragmentSwitcher.getInstance().currentTag));
    }

    @Test
    public void b_firstOperatorToAnswerIsCalledWithTheChat() {
        try (Peer operator = Peer.phone("4008000000", "123456")) {
            Device d = department();
            assertTrue(d.waitUntil(() -> "call_out".equals(FragmentSwitcher.getInstance().currentTag), 15000));
            assertNotNull(WDMJCallFragment.getInstance());
            assertEquals("2", HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("officeId"));
            assertTrue(d.waitUntil(() -> !operator.signals("offer").isEmpty(), 10000));

            d.run("tap img_close");
            assertTrue(d.has("img_open") && !d.has("ll_chat"));
            d.run("tap img_open");
            assertTrue(d.has("ll_chat"));
        }
    }

    /** The seed device's online doctor, 心血管内科 picked. */
    private static Device department() {
        Device d = Health.seed();
        d.run("tap ll_online");
        assertTrue(d.waitUntil(() -> d.has("\"心血管内科\""), 10000));
        d.run("tap \"心血管内科\"");
        return d;
    }
}
