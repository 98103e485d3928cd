package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.fragment3.WirelessDeviceListFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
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

/**
 * Wireless emergency tools on the agency device: add one (its code read twice), list it by type, rename
 * it; pressing it is a one-key call and its record is uploaded; delete it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class EmergencyToolsHomeTest {
    private static final String TOOL = "0123456789abcdef0123456789abcdef";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void addListRenameUploadDelete() {
        Device d = Home.home(Home.AGENCY, "社区的设备");
        d.run("broadcast com.renbenix.change.fragment fragmentName=AddEmergencyToolFragment");
        d.run("wait 600");
        d.run("tap btn_add");
        d.run("item lv_device_types 0");
        d.run("board tool " + TOOL);
        assertTrue(d.waitUntil(() -> d.has("\"请再按一次SOS上的按键，完成添加\""), 5000));
        d.run("board tool " + TOOL); // too soon (under 2 s): not taken
        assertTrue(d.has("dialog_tips"));
        d.run("wait 2000");
        d.run("board tool " + TOOL);
        assertTrue(d.waitUntil(() -> d.has("tools_listview") && count(d, 0).equals("1"), 5000));

        d.run("wait 600");
        d.run("item tools_listview 0");
        assertEquals(WirelessDeviceListFragment.class.getName(), FragmentSwitcher.getInstance().currentTag);
        assertEquals("已添加1个红外探测器", Home.text(d, "tools_num_tips"));
        d.run("tap tv_emergency_edit");
        d.run("wait 600"); // screens switch at most every 500 ms
        d.run("tap btn_mod_name");
        d.run("type et_wd_item_name ");
        d.run("tap tv_wd_item_save");
        assertEquals("请输入名称", Home.text(d, "tv_showmsg"));
        d.run("type et_wd_item_name 门口");
        d.run("tap tv_wd_item_save");
        assertTrue(d.waitUntil(() -> Home.text(d, "tool_name").equals("红外探测器-门口"), 5000));

        SharedPreferences tools = d.app.getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
        d.run("board tool " + TOOL);
        assertTrue(d.waitUntil(() -> tools.getString("uploaded_wdlist", "").contains(TOOL), 10000));

        d.run("tap iv_del");
        d.run("wait 500");
        d.run("tap tv_emergency_edit");
        d.run("tap btn_ok");
        assertTrue(d.waitUntil(() -> Home.text(d, "tools_num_tips").startsWith("尚未添加"), 5000));
        assertEquals("[]", tools.getString("etlist", ""));
    }

    /** The count on row n of the tool types. */
    private static String count(Device d, int n) {
        return ((TextView) ((ListView) d.find("tools_listview")).getChildAt(n).findViewById(R.id.type_num)).getText().toString();
    }
}
