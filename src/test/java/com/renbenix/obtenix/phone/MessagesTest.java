package com.renbenix.obtenix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.obtenix.qmsdk.mqtt.MqttUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.device.Device;
import stubs.device.Mic;
import stubs.server.StubServer;
import testing.Family;
import testing.Home;
import testing.Peer;
import testing.Phone;

/** A text, a voice message and a picture, sent to the device and received from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Mic.class)
public class MessagesTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    /** From the card: 发文字 (an empty one is refused), 发语音 held 2 s, 发图片 from the gallery; the device pulls all three. */
    @Test
    public void sendTextVoiceAndPicture() throws IOException {
        Family f = Family.create();
        try (Peer dev = f.device()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            d.run("tap civ_master_itemcontact_sendtxt");
            d.run("tap tv_master_sendtext_go");
            assertTrue(d.has("\"不能发送空消息\""));
            d.run("wait 1000");
            d.run("type et_sendtext_text 晚上好");
            d.run("tap tv_master_sendtext_go");
            assertTrue(d.waitUntil(() -> dev.got(1024).size() == 1, 10000));

            d.run("wait 400");
            d.run("tap civ_master_itemcontact_sendvoice");
            d.run("hold iv_sendvoice_record_btn 2000");
            assertTrue(d.waitUntil(() -> dev.got(1024).size() == 2, 10000));

            d.run("wait 400");
            d.run("tap civ_master_itemcontact_sharepicture");
            d.run("item select_dialog_listview 0");
            d.run("photo " + picture());
            assertTrue(d.waitUntil(() -> dev.got(1024).size() == 3, 10000));

            JsonArray got = dev.call("/app/user/pullmsg", null, null).getAsJsonArray();
            assertEquals(3, got.size());
            assertEquals("晚上好", got.get(0).getAsJsonObject().get("msg_content").getAsString());
            assertEquals(2, got.get(1).getAsJsonObject().get("msg_type").getAsInt());
            assertEquals(3, got.get(2).getAsJsonObject().get("msg_type").getAsInt());
            for (int i = 0; i < 3; i++) assertEquals(f.id, got.get(i).getAsJsonObject().get("sender_uid").getAsLong());
        }
    }

    /** A 101st character typed at the end of a full text is cut again, and the caret stays at the end. */
    @Test
    public void textLongerThanHundredIsCut() {
        Family f = Family.create();
        try (Peer dev = f.device()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            d.run("tap civ_master_itemcontact_sendtxt");
            d.run("type et_sendtext_text " + "好".repeat(100));
            EditText text = (EditText) d.find("et_sendtext_text");
            text.setSelection(100);
            text.getText().insert(100, "啊");
            assertEquals("好".repeat(100), text.getText().toString());
            assertEquals(100, text.getSelectionStart());
        }
    }

    /** The device sends the three: a tip sound, the badge, the notice in Notifications, and all three in the history. */
    @Test
    public void receiveTextVoiceAndPicture() throws IOException {
        Family f = Family.create();
        try (Peer dev = f.device()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            AtomicInteger sounds = new AtomicInteger();
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                sounds.incrementAndGet();
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            });
            dev.message(f.id, 1, "你好");
            dev.voice(f.id, new byte[] {0x21, 0x10, 0x04, 0x60}, 3);
            dev.picture(f.id, jpeg());
            assertTrue(d.waitUntil(() -> d.has("tv_master_contact_newmessage") && sounds.get() > 0, 10000));

            d.run("tap iv_master_contact_message");
            String name = dev.me.get("user_name").getAsString();
            assertEquals("收到" + name + "的新消息", Home.text(d, "tv_new_msg"));
            d.run("wait 400");
            d.run("item lv_new_msg 0");
            // newest first under the friend's header row, each scrolled into view: two arriving in different seconds
            // change the order, and the screen holds two
            assertTrue(d.waitUntil(() -> d.has("lv_master_history#3"), 10000));
            Set<String> rows = new HashSet<>();
            for (int i = 1; i <= 3; i++) {
                String row = "lv_master_history#" + i + "/";
                rows.add(d.has(row + "iv_history_leftmsg_sharepic") ? "picture" : Home.text(d, row + "tv_history_leftmsg_txt"));
            }
            assertEquals(new HashSet<>(Arrays.asList("你好  ", "3\"", "picture")), rows);
        }
    }

    private static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(255, 128, 0));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static String picture() throws IOException {
        File file = File.createTempFile("garden", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg());
        }
        return file.getPath();
    }
}
