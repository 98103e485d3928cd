package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.device.Board;
import stubs.device.Device;
import stubs.server.StubServer;
import testing.Health;
import testing.Home;

/**
 * The plan on page 2: dietary advice for the age, and the latest doctor intervention (blood pressure,
 * yesterday) with the symptom that day's reading shows (152/95).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class HealthPlanHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void dietaryAdviceAndLatestInterventionWithItsReading() {
        Device d = Health.seed();
        d.run("item my_view_pager 2");
        assertTrue(d.waitUntil(() -> Home.text(d, "tv_symptom").equals("症状：高血压") && d.has("dietary_advice_list#1"), 15000));
        assertEquals("医生：李医生", Home.text(d, "tv_doctor"));
        assertEquals("血压偏高，请按时服药，少盐饮食，一周后复测。", Home.text(d, "tv_suggest"));
        assertEquals("饮食宜软烂易消化，少食多餐。", Home.text(d, "dietary_advice_list#0"));
        assertEquals("适当补充奶制品，预防骨质疏松。", Home.text(d, "dietary_advice_list#1"));
    }
}
