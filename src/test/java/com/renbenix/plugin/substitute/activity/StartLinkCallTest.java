package com.renbenix.plugin.substitute.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.obtenix.qmsdk.mqtt.MqttUtil;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Device;
import stubs.server.StubServer;
import testing.Home;
import testing.Peer;
import testing.Phone;

/** :qmcall: (phone): a start link carrying ?code=X submits the function code and calls the one it names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLinkCallTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void mqttOff() {
        if (MqttUtil.getInst() != null) MqttUtil.getInst().finish();
    }

    @Test
    public void linkWithFunctionCodeCallsTheDevice() {
        try (Peer home = Peer.device(Home.SEED, "3456")) {
            JsonObject request = new JsonObject();
            request.addProperty("codeType", 1);
            String code = home.call("/app/user/functioncoderequest", "codeinfo", request).getAsJsonObject().get("functionCode").getAsString();
            Device d = Phone.seed();

            // a code the server never gave out
            d.link("http://127.0.0.1/call?code=nocode");
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("呼叫失败"), 15000));

            d.passTime(600);
            d.link("http://127.0.0.1/call?code=" + code);
            assertTrue(d.waitUntil(() -> "call_out".equals(FragmentSwitcher.getInstance().currentTag), 15000));
            assertEquals("正在呼叫…", Home.text(d, "tv_call_state"));
            assertTrue(d.waitUntil(() -> !home.signals("offer").isEmpty(), 10000));
            assertEquals(10001, home.signals("offer").get(0).get("from").getAsLong());
        }
    }
}
