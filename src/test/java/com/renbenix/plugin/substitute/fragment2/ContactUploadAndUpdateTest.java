package com.renbenix.plugin.substitute.fragment2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.util.PreferenceUtil;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.device.Device;
import stubs.server.StubServer;
import testing.Phone;

/** The contacts home (phone): four taps on the logo upload the log over FTP; a newer plugin is offered, downloaded and started. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactUploadAndUpdateTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Before
    @After
    public void seedXml() {
        StubServer.setVersionXml(null);
        StubServer.setVersionXmlMissing(false);
    }

    @Test
    public void fourTapsOnTheLogoUploadTheLog() throws Exception {
        Device d = Phone.seed();
        for (int i = 0; i < 4; i++) d.run("tap iv_master_contact_logo");
        String name = "U_13800000001_1.2_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log";
        File local = new File(MyApplication.application.getLogFileDir(), name.substring("U_13800000001_1.2_".length()));
        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", 21);
        try {
            assertTrue(ftp.login("devlog", "FTP_PASSWORD_PLACEHOLDER"));
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            assertTrue(d.waitUntil(() -> {
                try {
                    return ftp.listFiles(name).length == 1;
                } catch (Exception e) {
                    return false;
                }
            }, 15000));
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            assertTrue(ftp.retrieveFile(name, got));
            // the log as it was then (it grows on)
            byte[] now = Files.readAllBytes(local.toPath());
            assertArrayEquals(java.util.Arrays.copyOf(now, got.size()), got.toByteArray());
        } finally {
            ftp.disconnect();
        }
    }

    /**
     * The splash's app update check marks the update as dealt with ("update_canceled"), so the contacts home
     * checks the plugin only when the plugin was started without it: here the system started the app (its
     * service) and the user opened it from the service's notification.
     */
    @Test
    public void newerPluginIsOfferedDownloadedAndStarted() throws Exception {
        StubServer.setVersionXml(StubServer.seedVersionXml().replace("<plugin_version>1</plugin_version>", "<plugin_version>12804241</plugin_version>"));
        Device d = new Device();
        d.pump();
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getNotification(Integer.MAX_VALUE).contentIntent.send();
        d.pump();
        Phone.login(d, Phone.TEL, Phone.PWD);
        assertTrue(d.waitUntil(() -> d.has("button1"), 10000));
        assertEquals("发现新版本，是否更新？", testing.Home.text(d, "message"));
        int starts = d.started.size();
        d.run("tap button1");
        // downloaded over the plugin, then the app starts again
        assertTrue(d.waitUntil(() -> d.started.size() > starts, 15000));
        assertEquals(LogoActivity.class.getName(), d.started.get(starts).getComponent().getClassName());
        File plugin = new File(PreferenceUtil.getInstance().getString("plugin_folder", ""), "plugin.apk");
        assertArrayEquals(Files.readAllBytes(StubServer.dataDir().resolve("files/update/plugin.apk")), Files.readAllBytes(plugin.toPath()));
    }
}
