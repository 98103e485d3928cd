package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obtenix.qmsdk.mqtt.MqttUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.device.Board;
import stubs.device.Device;
import stubs.server.StubServer;
import testing.Health;
import testing.Home;

/**
 * Real-name certification on page 1 of the experience device (WD10004 not certified; the health
 * cloud's review rejects the first submission, then certifies). The mistakes run first: the job certifies it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RealNameHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void a_emptyNameGivesItsMessage() {
        Device d = form();
        d.run("type tv_real_name");
        d.run("tap btn_commit");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(d.has("ll_real_no"));
    }

    @Test
    public void a_badIdCardNumberGivesTheHealthCloudsMessage() throws IOException {
        Device d = form();
        fill(d, "11010119500101002");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("身份证号格式不正确"), 10000));
        assertTrue(d.has("ll_real_no"));
    }

    @Test
    public void b_rejectedThenCertifiedOnRetry() throws IOException {
        Device d = form();
        fill(d, "110101195001010022");
        assertTrue(d.waitUntil(() -> d.has("ll_wait"), 10000));

        d.passTime(2000); // the review
        d.run("item my_view_pager 0");
        d.run("item my_view_pager 1");
        assertTrue(d.waitUntil(() -> d.has("ll_failure"), 10000));
        assertEquals("身份证照片不清晰，请重新上传", Home.text(d, "tv_reason"));

        d.run("tap btn_recertification");
        d.run("tap btn_commit");
        assertTrue(d.waitUntil(() -> d.has("ll_wait"), 10000));
        d.passTime(2000);
        d.run("item my_view_pager 0");
        d.run("item my_view_pager 1"); // certified: the pages are made again, from page 0
        assertTrue(d.waitUntil(() -> !d.has("ll_wait"), 10000));
        d.run("item my_view_pager 1");
        assertTrue(d.has("inspectionList") && d.has("visitingList") && d.has("medicationList"));
    }

    /** The experience device on page 1, the real-name form. */
    private static Device form() {
        Device d = Health.experience();
        d.run("item my_view_pager 1");
        assertTrue(d.waitUntil(() -> d.has("ll_real_no"), 10000));
        return d;
    }

    /** Name, this ID card number and a photo from the gallery, sent. */
    private static void fill(Device d, String idCardNumber) throws IOException {
        d.run("type tv_real_name 陈丽");
        d.run("type tv_real_id_card " + idCardNumber);
        d.run("tap ll_picture");
        d.run("tap \"从相册选择\"");
        File photo = File.createTempFile("idcard", ".png");
        Bitmap b = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 220, 240));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        d.run("photo " + photo.getAbsolutePath());
        d.run("tap btn_commit");
    }
}
