package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.fragment2.MasterHistoryFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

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
 * The device home's contacts: the grid with each contact's online state (1012/1013), a tap calls, a long
 * press offers history, video, auto-answer on/off (not for the owner) and delete.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class ContactsHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void gridShowsOnlineStatesCallsAndMenu() {
        Home.relateOperator(10); // a second family member, deleted at the end
        try (Peer phone = Peer.phone("13800000001", "123456"); Peer other = Peer.phone("4008000000", "123456")) {
            other.answerProbes = false;
            Device d = Home.seed();
            GridView grid = (GridView) d.find("my_grid_view");
            int online = d.app.getResources().getColor(R.color.txt_while), offline = d.app.getResources().getColor(R.color.txt_unline);
            assertTrue(d.waitUntil(() -> grid.getChildCount() == 2 && color(grid, 0) == online && color(grid, 1) == offline, 15000));
            assertEquals("运营中心", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_subcontactitem_name)).getText().toString());

            d.run("item my_grid_view 0");
            assertTrue(d.waitUntil(() -> !phone.signals("offer").isEmpty(), 10000));
            assertEquals("call_out", FragmentSwitcher.getInstance().currentTag);
            phone.bye(10002);
            assertTrue(d.waitUntil(() -> d.has("my_grid_view"), 10000));

            d.run("longitem my_grid_view 0");
            d.run("item gv_item_menu 2");
            assertEquals("不能取消自动接听", Home.text(d, "tv_showmsg"));
            d.run("longitem my_grid_view 0");
            d.run("item gv_item_menu 0");
            assertEquals(MasterHistoryFragment.class.getName(), FragmentSwitcher.getInstance().currentTag);
            d.run("back");

            d.run("longitem my_grid_view 1");
            assertEquals(4, ((GridView) d.find("gv_item_menu")).getCount());
            d.run("item gv_item_menu 2");
            assertTrue(d.waitUntil(() -> HostInterfaceManager.getHostApplicationItf().get_friendById(10003).getFriend_flag() == 11, 10000));
            d.run("longitem my_grid_view 1");
            d.run("item gv_item_menu 3");
            d.run("tap btn_ok");
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("移除成功") && grid.getChildCount() == 1, 10000));
            assertTrue(d.waitUntil(() -> other.last(7) != null, 10000));
        }
    }

    @Test
    public void historyShowsAMessageOfType4() {
        try (Peer phone = Peer.phone("13800000001", "123456")) {
            Device d = Home.seed();
            phone.message(10002, 4, "x");
            assertTrue(d.waitUntil(() -> !HostInterfaceManager.getHostApplicationItf().getHistoryById(d.app,
                    PreferenceUtil.getInstance().getIdentity() + ".db", "" + phone.id()).isEmpty(), 10000));
            d.run("wait 600");
            d.run("broadcast com.renbenix.change.fragment fragmentName=SubContactFragment");
            d.run("wait 600");
            d.run("longitem my_grid_view 0");
            d.run("item gv_item_menu 0");
            assertEquals(MasterHistoryFragment.class.getName(), FragmentSwitcher.getInstance().currentTag);
        }
    }

    private static int color(GridView grid, int row) {
        return ((TextView) grid.getChildAt(row).findViewById(R.id.tv_subcontactitem_name)).getCurrentTextColor();
    }
}
