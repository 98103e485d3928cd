package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Device;
import stubs.server.StubServer;
import testing.Home;
import testing.Staff;

/** The staff home: name and avatar, the orders by state in three tabs, load more, pull to refresh, the badge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffHomeStaffTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void ordersByStatePagedAndRefreshedWithBadgeNameAndAvatar() {
        Device d = Staff.login();
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_master_service_app").equals("陈护理-安康居家养老服务中心")
                && centre(d, "civ_master_contact_myphoto") == 0x508c3c, 10000));

        // the sent tab: the first page of five; the badge is the whole count of sent orders (seed: 10)
        int sent = Integer.parseInt(Home.text(d, "tv_master_order_count"));
        assertTrue(sent > 5);
        assertEquals(5, Staff.orders(d).size());
        d.run("drag lv_multi -800");
        d.run("tap \"查看更多\"");
        assertTrue(d.waitUntil(() -> Staff.orders(d).size() == Math.min(sent, 10), 10000));
        for (OrderBasicInfoWeb o : Staff.orders(d)) assertEquals(2, (int) o.getOrder_status());
        d.run("drag lv_multi 800");
        d.run("drag lv_multi 800");
        assertTrue(d.waitUntil(() -> Staff.orders(d).size() == 5, 10000));

        d.run("tap tv_order_had_complete");
        assertTrue(d.waitUntil(() -> !Staff.orders(d).isEmpty() && Staff.orders(d).stream().allMatch(o -> o.getOrder_status() == 3), 10000));
        d.run("tap tv_order_had_undo");
        assertTrue(d.waitUntil(() -> !Staff.orders(d).isEmpty() && Staff.orders(d).stream().allMatch(o -> o.getOrder_status() == 4), 10000));
    }

    /** The colour at the middle of the image the view shows. */
    static int centre(Device d, String id) {
        Drawable img = ((ImageView) d.find(id)).getDrawable();
        if (!(img instanceof BitmapDrawable)) return -1;
        Bitmap b = ((BitmapDrawable) img).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
    }
}
