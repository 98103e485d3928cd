package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Board;
import stubs.device.Device;
import stubs.server.StubServer;
import testing.Home;
import testing.Peer;

/**
 * A call from the phone rings on the device; the board's short key answers it and hangs it up, the
 * screen's accept button answers; a contact set to auto-answer (flag 11) is answered after 3 s.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class IncomingCallHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void shortKeyAnswersAndHangsUpAutoAnswerTakesTheCall() {
        // the operator's phone as a second contact of the device, set to auto-answer
        Home.relateOperator(11);
        try (Peer phone = Peer.phone("13800000001", "123456"); Peer other = Peer.phone("4008000000", "123456")) {
            Device d = Home.seed();
            d.run("battery 80 not");

            phone.offer(10002);
            assertTrue(d.waitUntil(() -> Home.text(d, "tv_call_state").equals("邀请你视频通话"), 10000));
            assertEquals("call_in", FragmentSwitcher.getInstance().currentTag);
            d.run("board key short");
            assertTrue(d.waitUntil(() -> !phone.signals("answer").isEmpty(), 10000));
            d.run("board key short");
            assertTrue(d.waitUntil(() -> !phone.signals("bye").isEmpty() && d.has("my_grid_view"), 10000));

            phone.offer(10002);
            assertTrue(d.waitUntil(() -> d.has("iv_call_in_accept"), 10000));
            d.run("tap iv_call_in_accept");
            assertTrue(d.waitUntil(() -> phone.signals("answer").size() == 2, 10000));
            phone.bye(10002);
            assertTrue(d.waitUntil(() -> d.has("my_grid_view"), 10000));

            other.offer(10002);
            d.passTime(1000);
            assertTrue(other.signals("answer").isEmpty());
            assertTrue(d.waitUntil(() -> !other.signals("answer").isEmpty(), 10000));
            other.bye(10002);
        } finally {
            Home.relateOperator(0);
        }
    }
}
