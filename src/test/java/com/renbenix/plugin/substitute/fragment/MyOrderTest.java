package com.renbenix.plugin.substitute.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.obtenix.qmsdk.mqtt.MqttUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Device;
import stubs.server.StubServer;
import testing.Home;
import testing.Peer;
import testing.Phone;

/** My orders (phone): the list from the server, a finished order's detail, rating it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyOrderTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    private static void go(Device d, String command) {
        d.run(command);
        d.passTime(400);
    }

    /** The text of the view with this id in the list's row n. */
    private static String rowText(Device d, int n, String id) {
        ListView list = (ListView) d.find("my_listview");
        View row = list.getChildAt(n - list.getFirstVisiblePosition());
        TextView t = row.findViewById(row.getResources().getIdentifier(id, "id", d.app.getPackageName()));
        return t.getVisibility() == View.VISIBLE ? String.valueOf(t.getText()) : "";
    }

    @Test
    public void finishedOrderIsRatedFromItsDetail() {
        Device d = Phone.seed();
        go(d, "tap civ_master_contact_myphoto");
        go(d, "tap rl_mastersetting_order");
        assertTrue(d.waitUntil(() -> ((ListView) d.find("my_listview")).getCount() == 3, 10000));
        assertEquals("GD20240825001", rowText(d, 1, "tv_name"));
        assertEquals("已完成", rowText(d, 1, "tv_state"));
        assertEquals("评价", rowText(d, 1, "tv_pj"));

        go(d, "item my_listview 1");
        assertEquals("订单编号：GD20240825001", Home.text(d, "tv_order_no"));
        assertEquals("完成时间：2024-08-26 10:40:00", Home.text(d, "tv_end_time"));
        d.run("tap btn_order_complete");
        d.run("tap iv_good");
        d.run("tap btn_send_evaluate");
        // back on the list, read again from the server
        assertTrue(d.waitUntil(() -> d.has("my_listview") && "已评价".equals(rowText(d, 1, "tv_ypj")), 10000));
        try (Peer me = Peer.phone(Phone.TEL, Phone.PWD)) {
            for (JsonElement o : me.call("/app/user/getselforderlist", null, null).getAsJsonArray()) {
                if (o.getAsJsonObject().get("id").getAsLong() == 9007) {
                    assertEquals(1, o.getAsJsonObject().get("service_evaluation").getAsInt());
                }
            }
        }
    }
}
