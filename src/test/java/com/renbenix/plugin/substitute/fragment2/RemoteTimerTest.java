package com.renbenix.plugin.substitute.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtenix.qmsdk.mqtt.MqttUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Device;
import stubs.device.Mic;
import stubs.server.StubServer;
import testing.Home;
import testing.Phone;
import testing.RemoteSettingsDevice;

/**
 * Remote timers on the bound home device (phone): the list the device sends (1019 → 1020), a new timer sent (1021),
 * taken by the device and confirmed (1022); deleted in the editor; switched off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Mic.class)
public class RemoteTimerTest {
    /** One repeating text timer: 吃药 at 16:00 Beijing time (period = seconds of 1970-01-01 16:00 +08:00) on Mon, Wed, Fri. */
    private static final String SETTING = "{\"timerlst\":[{\"type\":3,\"delay\":28800,\"period\":28800,\"name\":\"吃药\","
            + "\"weeks\":\"1,3,5,\",\"mms\":\"记得吃药\",\"enable\":\"enable\"}],\"iAutoAnswerNum\":3,\"bCallringring\":1,\"bAutoAnswer\":false}";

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

    /** The seed user on the device's timer list (the clock on its contact card), filled by the device. */
    private static Device timers(RemoteSettingsDevice home) {
        Device d = Phone.seed();
        assertTrue(d.waitUntil(() -> d.has("iv_master_contact_online"), 10000));
        go(d, "tap civ_master_itemcontact_xjb");
        assertTrue(d.waitUntil(() -> ((ListView) d.find("lv_master_remotetimer_list")).getCount() == 1, 10000));
        return d;
    }

    /** The timers the device took last. */
    private static JsonArray applied(Device d, RemoteSettingsDevice home, int count) {
        assertTrue(d.waitUntil(() -> home.applied.size() == count, 10000));
        return home.applied.get(count - 1).getAsJsonArray("timerlst");
    }

    @Test
    public void newTextTimerIsSentTakenAndListed() {
        try (RemoteSettingsDevice home = RemoteSettingsDevice.seed(SETTING)) {
            Device d = timers(home);
            assertEquals("16:00", Home.text(d, "tv_remotetimer_time"));
            assertEquals("吃药,周一、周三、周五", Home.text(d, "tv_remotetimer_weeks"));

            go(d, "tap tv_master_remotetimer_add");
            d.run("tap tv_master_remotetimer_save");
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("请设置提醒内容"), 5000));
            go(d, "tap rl_master_newtimer_content");
            go(d, "tap tv_master_newtimer1_txt");
            d.run("type et_master_newtimer_txt_text 该喝水了");
            go(d, "tap tv_master_newtimer_txt_finish");
            go(d, "tap rl_master_newtimer_name");
            d.run("type et_modifyname_newname 喝水");
            go(d, "tap tv_modifyname_save");
            go(d, "tap rl_master_newtimer_repeat");
            d.run("tap rl_master_newtimer_week_2");
            d.run("tap rl_master_newtimer_week_4");
            go(d, "tap iv_back");
            // the hour wheel shows three rows: six rows up is 06
            int row = d.find("wv_master_remotenewtimer_min").getHeight() / 3;
            d.run("drag wv_master_remotenewtimer_min " + (-6 * row));
            d.run("tap tv_master_remotetimer_save");

            JsonObject timer = applied(d, home, 1).get(1).getAsJsonObject();
            assertEquals("该喝水了", timer.get("mms").getAsString());
            assertEquals("喝水", timer.get("name").getAsString());
            assertEquals(",2,4,", timer.get("weeks").getAsString());
            // a text timer on chosen days repeats (3); 06:00 +08:00 on 1970-01-01 is -7200 s
            assertEquals(3, timer.get("type").getAsInt());
            assertEquals(-7200, timer.get("period").getAsLong());
            assertEquals("enable", timer.get("enable").getAsString());
            // confirmed: back on the list, with the new timer
            assertTrue(d.waitUntil(() -> d.has("lv_master_remotetimer_list") && Home.text(d, "tv_showmsg").equals("设备已保存设置"), 10000));
            assertEquals(2, ((ListView) d.find("lv_master_remotetimer_list")).getCount());
        }
    }

    @Test
    public void newVoiceTimerIsUploadedAndSent() {
        try (RemoteSettingsDevice home = RemoteSettingsDevice.seed(SETTING)) {
            Device d = timers(home);
            go(d, "tap tv_master_remotetimer_add");
            go(d, "tap rl_master_newtimer_content");
            go(d, "tap tv_master_newtimer1_voice");
            go(d, "hold iv_sendvoice_record_btn 2500");
            go(d, "tap tv_master_newtimer_voice_finish");
            assertTrue(d.waitUntil(() -> d.has("tv_master_remotetimer_save"), 10000));
            d.passTime(600);
            d.run("tap tv_master_remotetimer_save");

            JsonObject timer = applied(d, home, 1).get(1).getAsJsonObject();
            assertEquals(2, timer.get("type").getAsInt());
            JsonObject voice = JsonParser.parseString(timer.get("mms").getAsString()).getAsJsonObject();
            assertTrue(voice.get("path").getAsString().startsWith("/files/upload/"));
            assertTrue(voice.get("time").getAsInt() >= 2);
        }
    }

    @Test
    public void timerDeletedInTheEditorIsGoneOnTheDevice() {
        try (RemoteSettingsDevice home = RemoteSettingsDevice.seed(SETTING)) {
            Device d = timers(home);
            go(d, "tap tv_master_remotetimer_mod");
            d.run("tap iv_remotetimer_del");
            go(d, "tap tv_save");
            assertEquals(0, applied(d, home, 1).size());
        }
    }

    @Test
    public void timerSwitchedOffOnTheDevice() {
        try (RemoteSettingsDevice home = RemoteSettingsDevice.seed(SETTING)) {
            Device d = timers(home);
            d.run("tap sv_remotetimer_enable");
            assertEquals("disable", applied(d, home, 1).get(0).getAsJsonObject().get("enable").getAsString());
            d.run("tap sv_remotetimer_enable");
            assertEquals("enable", applied(d, home, 2).get(0).getAsJsonObject().get("enable").getAsString());
        }
    }
}
