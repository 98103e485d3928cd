package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renbenix.plugin.substitute.helper.AudioPathHelper;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.device.Board;
import stubs.device.Device;
import stubs.server.StubServer;
import testing.Home;
import testing.Peer;

/**
 * The device settings: LED mode, turned screen, the bind-share QR, the emergency contacts (rename,
 * delete), the photo backup, and unbinding back to registration (the account retyped; the code's messages for
 * none and a wrong one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class SettingsHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void settingsScreensAndUnbind() throws IOException {
        try (Peer phone = Peer.phone("13800000001", "123456")) {
            Device d = Home.seed();
            // the phone's remote setting brings two emergency contacts
            JsonArray ecp = new JsonArray();
            ecp.add(contact("张三", "13800000001"));
            ecp.add(contact("李四", "13900000002"));
            JsonObject setting = new JsonObject();
            setting.add("timerlst", new JsonArray());
            setting.addProperty("bCallringring", 1);
            setting.add("listEcp", ecp);
            phone.send(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome(), 1021, setting);
            assertTrue(d.waitUntil(() -> phone.last(1022) != null, 10000));
            File photo = new File(AudioPathHelper.getLocalPath("old.jpg", true));
            photo.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[] {1, 2, 3});
            }

            open(d, "iv_subcontact_set");
            open(d, "tv_setting_led");
            d.run("tap rl_led_close");
            d.run("tap tv_ok");
            open(d, "\"确定\"");
            assertEquals("0", PreferenceUtil.getInstance().getString("LEDMode", ""));

            open(d, "tv_setting_turn_screen");
            d.run("tap rl_reverse_rotation");
            open(d, "tv_ok");
            assertEquals("1", PreferenceUtil.getInstance().getString("TurnScreen", ""));

            open(d, "tv_setting_bind_share");
            assertTrue(d.has("im_sub_firstuse_qr"));
            open(d, "tv_back");

            open(d, "tv_setting_ecp");
            d.run("tap \"张三\"");
            open(d, "\"修改备注\"");
            d.run("type et_modifyname_newname 儿子");
            open(d, "tv_modifyname_save");
            d.run("tap \"李四\"");
            d.run("tap \"确定移除该联系人\"");
            assertTrue(d.has("\"儿子\"") && !d.has("\"李四\""));
            assertEquals("[{\"ECName\":\"儿子\",\"ECNumber\":\"13800000001\"}]", PreferenceUtil.getInstance().getString("ListEcp", ""));
            open(d, "tv_back");

            open(d, "tv_setting_backup");
            d.run("item my_listview 0"); // Sdcard
            open(d, "btn_ok");
            String backups = PreferenceUtil.getInstance().getString("photopath", "");
            assertTrue(backups, new File(backups, "old.jpg").exists());

            open(d, "tv_setting_unbind");
            d.run("tap tv_subunbind_ok");
            assertEquals("请输入管理员账号", Home.text(d, "tv_showmsg"));
            d.run("type et_subunbind_phonenum 13800000002");
            d.run("tap tv_subunbind_ok");
            assertEquals("管理员账号错误", Home.text(d, "tv_showmsg"));
            d.run("type et_subunbind_phonenum 13800000001");
            d.run("tap tv_subunbind_ok");
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_sub_firstuse_code").matches("\\d{6}"), 20000));
            assertTrue(d.waitUntil(() -> phone.last(7) != null, 5000));
            // the reset settings hold no timers; the unbind's own switch to the home counts for the switcher's 500 ms
            d.run("wait 500");
            open(d, "iv_subcontact_set");
            open(d, "tv_setting_timer");
            assertTrue(d.has("lv_noclock"));
        } finally {
            // the seed binding back
            try (Peer device = Peer.device(Home.SEED, "3456")) {
                JsonObject bind = new JsonObject();
                bind.addProperty("phonenum", "13800000001");
                device.call("/app/user/bindphone", "bindinfo", bind);
            }
        }
    }

    /** Taps, then lets the 500 ms in which screens do not switch again pass. */
    private static void open(Device d, String what) {
        d.run("tap " + what);
        d.run("wait 500");
    }

    private static JsonObject contact(String name, String number) {
        JsonObject c = new JsonObject();
        c.addProperty("ECName", name);
        c.addProperty("ECNumber", number);
        return c;
    }
}
