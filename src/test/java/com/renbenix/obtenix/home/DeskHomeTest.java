package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.renbenix.plugin.substitute.fragment.MyInfoFragment;
import com.renbenix.plugin.substitute.fragment3.AlbumFragment;
import com.renbenix.plugin.substitute.fragment3.RemoteTimerFragment;
import com.renbenix.plugin.substitute.fragment3.SettingFragment;
import com.renbenix.plugin.substitute.fragment3.ShopFragment2;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugin.substitute.fragment3.SubLedFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Board;
import stubs.device.Device;
import stubs.device.Web;
import stubs.server.StubServer;
import testing.Home;
import testing.Peer;

/**
 * The desk launcher's broadcasts (com.renbenix.change.fragment, fragmentName) open the screens they
 * name; "callService" calls the agency's service; "request.call.type" answers with the ring setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Board.BoardDevice.class, Web.class})
public class DeskHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void broadcastsOpenTheScreensTheyName() {
        try (Peer operator = Peer.phone("4008000000", "123456")) {
            Device d = Home.home(Home.AGENCY, "社区的设备");
            assertEquals(SettingFragment.class.getName(), desk(d, "SubtituteSettingFragment"));
            assertEquals(SubLedFragment.class.getName(), desk(d, "SubLedFragment"));
            assertEquals(AlbumFragment.class.getName(), desk(d, "SubAlbumFragment"));
            assertEquals(RemoteTimerFragment.class.getName(), desk(d, "LocalTimerFragment"));
            assertEquals(MyInfoFragment.class.getName(), desk(d, "MyinfoFragment"));
            assertEquals(ShopFragment2.class.getName(), desk(d, "SubShop"));
            assertEquals(SubContactFragment.class.getName(), desk(d, "SubContactFragment"));

            desk(d, "callService");
            assertTrue(d.waitUntil(() -> !operator.signals("offer").isEmpty(), 10000));
            operator.bye(10020);

            desk(d, "request.call.type");
            d.run("wait 3000");
            assertTrue(shadowOf(d.app).getBroadcastIntents().stream().anyMatch(i -> "com.obtenix.home.call.ring".equals(i.getAction())
                    && "com.obtenix.home".equals(i.getPackage()) && i.getIntExtra("callring", -1) == 1));
        }
    }

    /** The desk's broadcast; the screen shown half a second later. */
    private static String desk(Device d, String name) {
        d.run("broadcast com.renbenix.change.fragment fragmentName=" + name);
        d.run("wait 500");
        return FragmentSwitcher.getInstance().currentTag;
    }
}
