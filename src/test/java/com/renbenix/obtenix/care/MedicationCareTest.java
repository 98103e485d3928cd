package com.renbenix.obtenix.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbenix.plugin.substitute.fragment3.MedicationFragment;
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

/** On ":medication:", the desk's "LocalTimerFragment" shows the medication reminders from the server; close them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class MedicationCareTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void remindersListedAndClosed() {
        Device d = Home.seed();
        d.run("broadcast com.renbenix.change.fragment fragmentName=LocalTimerFragment");
        assertEquals(MedicationFragment.class.getName(), FragmentSwitcher.getInstance().currentTag);
        assertTrue(d.waitUntil(() -> d.has("\"降压药\"") && d.has("\"钙片\""), 10000));
        d.run("tap btn_no_remind");
        d.run("tap btn_confrim");
        assertTrue(d.waitUntil(() -> !d.has("\"降压药\""), 10000));
        assertEquals("", PreferenceUtil.getInstance().getString("medication_remind", "-"));
        d.run("wait 500");
        d.run("back");
        d.run("wait 500");
        d.run("broadcast com.renbenix.change.fragment fragmentName=LocalTimerFragment");
        d.run("wait 1000");
        assertTrue(!d.has("\"降压药\""));
    }
}
