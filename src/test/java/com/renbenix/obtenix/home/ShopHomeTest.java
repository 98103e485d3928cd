package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import stubs.device.Board;
import stubs.device.Device;
import stubs.device.Web;
import stubs.server.StubServer;
import testing.Home;
import testing.Peer;

/**
 * The agency device's shop (the store page with the device's account) and the online service from it:
 * the operators are asked (1012) and the first to answer (1013) is called; with none answering, the busy
 * message after 10 s.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Board.BoardDevice.class, Web.class})
public class ShopHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void shopPageAndOnlineServiceCall() {
        try (Peer operator = Peer.phone("4008000000", "123456")) {
            Device d = Home.home(Home.AGENCY, "社区的设备");
            d.run("tap ll_shop");
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_shop_title").equals("社区商城"), 10000));
            String url = ((ShadowWebView) Shadow.extract((WebView) d.find("webview_shop"))).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://127.0.0.1:28057/files/shop/first.html?e.service_provider_flag=1001&e.account=HD002012&e.password="));

            d.run("tap iv_service_online");
            assertTrue(d.waitUntil(() -> !operator.signals("offer").isEmpty(), 10000));
            assertEquals("call_out", FragmentSwitcher.getInstance().currentTag);
            operator.bye(10020);
            assertTrue(d.waitUntil(() -> d.has("iv_service_online"), 10000));

            operator.answerProbes = false;
            d.run("wait 600");
            d.run("tap iv_service_online");
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_showmsg").equals("客服全忙，请稍后再拨"), 15000));
        }
    }
}
