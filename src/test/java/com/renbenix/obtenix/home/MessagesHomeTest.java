package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renbenix.plugin.substitute.fragment3.AlbumFragment;
import com.renbenix.plugin.substitute.fragment3.SubLedFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AudioPathHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.device.Board;
import stubs.device.Device;
import stubs.device.Mic;
import stubs.server.StubServer;
import testing.Home;
import testing.Peer;

/**
 * The phone's messages on the device: text and an order notice on the message (LED) screen, a voice
 * message fetched and played, a picture into the album; the device replies by voice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Board.BoardDevice.class, Mic.class})
public class MessagesHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void messagesShowPlayAndGoToTheAlbumReplyByVoice() {
        try (Peer phone = Peer.phone("13800000001", "123456")) {
            Device d = Home.seed();
            List<String> played = new CopyOnWriteArrayList<>();
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                played.add(String.valueOf((Object) ReflectionHelpers.getField(source, "dataSource")));
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            });

            phone.message(10002, 1, "今晚回家吃饭");
            assertTrue(d.waitUntil(() -> d.has("\"今晚回家吃饭\""), 10000));
            assertEquals(SubLedFragment.class.getName(), FragmentSwitcher.getInstance().currentTag);
            phone.message(10002, 10, "{\"order_status\":1,\"product_name\":\"上门理发\"}");
            assertTrue(d.waitUntil(() -> d.has("\"您有一个新订单，服务人员：上门理发\""), 10000));

            String voice = phone.upload("hello.aac", new byte[] {0x21, 0x10, 0x04, 0x60});
            phone.message(10002, 2, "{\"path\":\"" + voice + "\",\"time\":3}");
            String name = voice.substring(voice.lastIndexOf('/') + 1);
            assertTrue(d.waitUntil(() -> played.stream().anyMatch(s -> s.endsWith(name)), 10000));

            d.passTime(600); // the screen switcher takes no new screen within 0.5 s of the last one
            d.run("tap tv_reply");
            d.run("hold iv_sendvoice_record_btn 2000");
            d.run("tap tv_master_newtimer_voice_finish");
            assertTrue(d.waitUntil(() -> phone.last(1024) != null, 10000));
            JsonElement got = phone.call("/app/user/pullmsg", null, null);
            assertTrue(got.toString(), got.toString().contains("\"msg_type\":2"));

            Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            String picture = phone.upload("garden.jpg", jpeg.toByteArray());
            phone.message(10002, 3, picture);
            assertTrue(d.waitUntil(() -> AlbumFragment.class.getName().equals(FragmentSwitcher.getInstance().currentTag), 10000));
            assertTrue(d.waitUntil(() -> new File(AudioPathHelper.getLocalPath(picture, true)).exists(), 10000));
        }
    }

    @Test
    public void aMessageOfAnUnknownTypeLeavesTheRestOfItsBatch() {
        try (Peer phone = Peer.phone("13800000001", "123456")) {
            Device d = Home.seed();
            // kept without a notice, so the device pulls it together with the text below
            JsonObject other = new JsonObject();
            other.addProperty("msg_type", 5);
            other.addProperty("msg_content", "?");
            other.addProperty("receiver_uid", 10002);
            phone.call("/app/user/pushmsg", "pushinfo", other);
            phone.message(10002, 1, "明天早点回来");
            assertTrue(d.waitUntil(() -> d.has("\"明天早点回来\""), 10000));
        }
    }
}
