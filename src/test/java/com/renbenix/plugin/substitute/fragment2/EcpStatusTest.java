package com.renbenix.plugin.substitute.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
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
import testing.Phone;
import testing.RemoteSettingsDevice;

/** Remote settings of the bound home device (phone): read from the device (1019 → 1020), changed and sent back (1021). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EcpStatusTest {
    private static final String SETTING = "{\"timerlst\":[],\"iAutoAnswerNum\":3,\"bCallringring\":1,\"bAutoAnswer\":false,"
            + "\"listEcp\":[{\"ECName\":\"女儿\",\"ECNumber\":\"13900000009\"}],"
            + "\"noDisturbModeInfo\":{\"isopen\":\"1\",\"startTime\":\"22:00\",\"endTime\":\"07:00\"}}";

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

    /** The seed user on the device's remote settings (the option menu of its contact card), read from the device. */
    private static Device remoteSettings() {
        Device d = Phone.seed();
        assertTrue(d.waitUntil(() -> d.has("iv_master_contact_online"), 10000));
        d.run("tap pov_master_itemcontact_option");
        go(d, "tap \"远程设置\"");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_ecp_name").equals("家里的设备"), 10000));
        return d;
    }

    private static JsonObject applied(Device d, RemoteSettingsDevice home) {
        assertTrue(d.waitUntil(() -> home.applied.size() == 1, 10000));
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("设备已保存设置"), 10000));
        return home.applied.get(0);
    }

    @Test
    public void settingsAreReadChangedAndSent() {
        try (RemoteSettingsDevice home = RemoteSettingsDevice.seed(SETTING)) {
            Device d = remoteSettings();
            assertEquals("响铃3声后自动接听", Home.text(d, "tv_ecp_autoanswer_num"));
            assertEquals("22:00 - 07:00", Home.text(d, "tv_ecp_nodisturb"));
            assertEquals("13900000009", Home.text(d, "tv_ecp_contact_number"));
            d.run("tap sv_ecp_autoanswer");
            JsonObject sent = applied(d, home);
            assertTrue(sent.get("bAutoAnswer").getAsBoolean());
            assertEquals(1, sent.get("bCallringring").getAsInt());
            assertEquals("女儿", sent.getAsJsonArray("listEcp").get(0).getAsJsonObject().get("ECName").getAsString());
        }
    }

    @Test
    public void emergencyContactRenamedOnTheDevice() {
        try (RemoteSettingsDevice home = RemoteSettingsDevice.seed(SETTING)) {
            Device d = remoteSettings();
            go(d, "item lv_ecp_contacts 0");
            d.run("type et_modifyname_newname 大女儿");
            go(d, "tap tv_modifyname_save");
            JsonObject sent = applied(d, home);
            assertEquals("大女儿", sent.getAsJsonArray("listEcp").get(0).getAsJsonObject().get("ECName").getAsString());
            assertEquals("大女儿", Home.text(d, "tv_ecp_contact_name"));
        }
    }
}
