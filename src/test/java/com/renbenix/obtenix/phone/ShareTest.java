package com.renbenix.obtenix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.obtenix.qmsdk.mqtt.MqttUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import stubs.device.Device;
import stubs.server.StubServer;
import testing.Family;
import testing.Home;
import testing.Peer;
import testing.Phone;

/** A picture shared to the phone (1008) lands in its album; a contact shared to a device (ShareFragment). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void aSharedPictureIsSavedToTheAlbum() {
        Family f = Family.create();
        try (Peer dev = f.device()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(0, 128, 255));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, png);
            dev.sharePicture(f.id, png.toByteArray());
            assertTrue(d.waitUntil(() -> d.has("\"收到一张新照片\""), 15000));

            d.run("tap civ_master_contact_myphoto");
            d.run("wait 400");
            d.run("tap rl_mastersetting_album");
            assertTrue(d.waitUntil(() -> ((GridView) d.find("gv_album")).getChildCount() == 1, 10000));
            ImageView shown = (ImageView) ((GridView) d.find("gv_album")).getChildAt(0);
            assertTrue(d.waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable, 10000));
            Bitmap got = ((BitmapDrawable) shown.getDrawable()).getBitmap();
            assertEquals(Color.rgb(0, 128, 255), got.getPixel(got.getWidth() / 2, got.getHeight() / 2) | 0xff000000);
        }
    }

    /** 分享给亲友 on one device lists the other; 分享 sends it (1025), the device adds it and answers its list (1028). */
    @Test
    public void aContactSharedToTheDevice() {
        Family f = Family.create();
        try (Peer one = f.device(); Peer two = f.device()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            String name = Home.text(d, "tv_master_itemcontact_name");
            Peer shown = name.equals(one.me.get("user_name").getAsString()) ? one : two;
            Peer other = shown == one ? two : one;
            d.run("tap pov_master_itemcontact_option");
            d.run("tap \"分享给亲友\"");
            assertEquals(other.me.get("user_name").getAsString(), Home.text(d, "tv_friend_name"));
            d.run("tap \"分享\"");
            assertTrue(d.waitUntil(() -> shown.last(1025) != null, 10000));
            JsonObject share = shown.last(1025);
            assertEquals(other.id(), share.getAsJsonObject("friendInfo").get("friend_id").getAsLong());
            shown.takeShare(share);
            assertTrue(d.waitUntil(() -> d.has("\"已分享\""), 10000));
            assertTrue(d.waitUntil(() -> other.last(4) != null, 10000));
        }
    }
}
