package com.renbenix.obtenix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.obtenix.qmsdk.mqtt.MqttUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Device;
import stubs.device.Lens;
import stubs.server.StubServer;
import testing.Family;
import testing.Home;
import testing.Peer;
import testing.Phone;

/** Bind a device by its QR code and by its bind code; the device confirms (bindphone, 1009); each lists the other. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Lens.class)
public class BindTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void bindByQr() {
        Family f = Family.create();
        try (Peer dev = Family.newDevice()) {
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            d.run("tap tv_more");
            d.run("item lv_master_more 1");
            d.run("tap \"扫描二维码\"");
            d.run("scan " + dev.bindQr());
            d.run("tap \"确定\"");
            confirmedAndListed(d, f, dev);
        }
    }

    /** The bind code the device shows; an empty field and a wrong code get the code's messages. */
    @Test
    public void bindByCode() {
        Family f = Family.create();
        try (Peer dev = Family.newDevice()) {
            String code = dev.bindCode();
            Device d = Phone.login(Device.launch(), f.tel, Family.PWD);
            d.run("tap tv_more");
            d.run("item lv_master_more 1");
            d.run("tap \"输入小象机 ID\"");
            d.run("tap tv_master_bindbyid_bind");
            assertTrue(d.has("\"请输入设备ID\""));
            d.run("type et_master_bindbyid_id " + (code.equals("000000") ? "111111" : "000000"));
            d.run("tap tv_master_bindbyid_bind");
            assertTrue(d.waitUntil(() -> d.has("\"绑定失败\""), 10000));
            d.run("type et_master_bindbyid_id " + code);
            d.run("tap tv_master_bindbyid_bind");
            confirmedAndListed(d, f, dev);
        }
    }

    /** The device takes the request 1007 as its BindRequestHandler does; the phone lists it, it lists the phone. */
    private static void confirmedAndListed(Device d, Family f, Peer dev) {
        assertTrue(d.waitUntil(() -> dev.last(1007) != null, 10000));
        JsonObject request = dev.last(1007);
        assertEquals(f.tel, request.get("phoneNum").getAsString());
        dev.confirmBind(request);
        String name = dev.me.get("user_name").getAsString();
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_master_itemcontact_name").equals(name), 10000));
        assertTrue(dev.call("/app/relation/getfriend", null, null).toString().contains("\"friend_id\":" + f.id));
    }
}
