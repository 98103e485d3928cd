package com.renbenix.obtenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.device.Device;
import stubs.device.Lens;
import stubs.device.Mic;
import stubs.server.StubServer;
import testing.Home;
import testing.Staff;

/** An order's detail, executed (photo, voice, text, changed amount), then paid by card with its password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Mic.class, Lens.class})
public class ExecuteOrderStaffTest {
    private static final String PHOTO = "stubs/server/data/files/users/staff.png";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    /** 王秀英's haircut (9001, ¥60) done for ¥55.5, paid from her card held to the phone; a wrong password asks again. */
    @Test
    public void executedWithRecordThenPaidByReadCard() throws IOException {
        Device d = Staff.login();
        execute(d, "¥60.00");
        d.run("tap rl_picture");
        d.run("photo " + PHOTO);
        d.run("tap iv_voice");
        d.passTime(600);
        d.run("hold iv_sendvoice_record_btn 2000");
        assertTrue(d.has("btn_play"));
        d.run("type et_input_word 已理发");
        d.run("type tv_account 55.5");
        d.run("type tv_notes 少剪了鬓角");
        confirm(d);
        d.run("tap iv_pay_brush_nfc_card");
        d.run("nfc 04C03A0A615780");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_input_type_name").equals("王秀英"), 10000));
        assertEquals("¥55.5", Home.text(d, "tv_input_type_ready_money"));
        payWithPassword(d);
        d.run("type ppe_pwd 111111");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("密码错误，请重新输入"), 10000));
        assertTrue(d.has("ppe_pwd"));
        d.run("type ppe_pwd 123456");
        assertTrue(d.waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // back on the staff home, on the done tab: the order with its record
        assertTrue(d.waitUntil(() -> Staff.orders(d).stream().anyMatch(o -> o.getId() == 9001), 10000));
        OrderBasicInfoWeb done = Staff.orders(d).stream().filter(o -> o.getId() == 9001).findFirst().get();
        assertEquals(3, (int) done.getOrder_status());
        assertEquals("已理发", done.getOrder_text());
        assertEquals(55.5, done.getChanged_amount(), 0);
        assertEquals("少剪了鬓角", done.getChange_amount_reason());
        assertArrayEquals(Files.readAllBytes(Paths.get(PHOTO)), fetch(done.getOrder_images_file()));
        assertEquals((byte) 0xff, fetch(done.getOrder_audio_file())[0]);
    }

    /** 李建国's card number typed in: its 5.00 does not pay 陪同就医 (9002, ¥80), and the card screen is back. */
    @Test
    public void tooLittleBalanceSaysSo() {
        Device d = Staff.login();
        execute(d, "陪同就医（计时）");
        confirm(d);
        d.run("tap iv_pay_input_card_number");
        d.run("type et_nfc_card_id_number 04A1B2C3D4E5F6");
        d.run("tap bt_send_nfc_card_number");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_input_type_name").equals("李建国"), 10000));
        payWithPassword(d);
        d.run("type ppe_pwd 654321");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("支付失败，卡内余额不足") && d.has("btn_input_type_confrim"), 10000));
    }

    /** The card's number scanned from its QR code pays 成人纸尿裤 (9004, ¥45). */
    @Test
    public void scannedCardNumberPays() {
        Device d = Staff.login();
        execute(d, "成人纸尿裤");
        confirm(d);
        d.run("tap iv_pay_input_card_number");
        d.passTime(600);
        d.run("tap bt_send_nfc_card_number");
        d.run("scan 04C03A0A615780");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_input_type_name").equals("王秀英"), 10000));
        payWithPassword(d);
        d.run("type ppe_pwd 123456");
        assertTrue(d.waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** The order's row on the staff home, its detail, then 执行工单. */
    private static void execute(Device d, String row) {
        Staff.open(d, row);
        d.run("tap btn_execute");
        d.passTime(600);
    }

    /** 完成工单, confirmed: on to choosing how the card is given. */
    private static void confirm(Device d) {
        d.run("tap btn_pay");
        d.run("tap btn_confirm_ok");
        assertTrue(d.waitUntil(() -> d.has("iv_pay_brush_nfc_card"), 10000));
        d.passTime(600);
    }

    /** 确认支付 on the card screen: on to the password. */
    private static void payWithPassword(Device d) {
        // the screen switcher takes no new screen within 0.5 s of the last switch
        d.passTime(600);
        d.run("tap btn_input_type_confrim");
        assertTrue(d.waitUntil(() -> d.has("ppe_pwd"), 10000));
    }

    private static byte[] fetch(String path) throws IOException {
        try (InputStream in = new URL("http://" + StubServer.HOST + ":" + StubServer.HTTP_PORT + path).openStream()) {
            return in.readAllBytes();
        }
    }
}
