package com.renbenix.obtenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbenix.util.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.Period;

import stubs.device.Board;
import stubs.device.Device;
import stubs.server.StubServer;
import testing.Health;
import testing.Home;

/** The archive on page 1 of the certified seed device: reports with detail, visits, prescriptions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Board.BoardDevice.class)
public class HealthArchiveHomeTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void reportWithDetailVisitAndPrescriptionUnderNameAgeAndBmi() {
        Device d = Health.seed();
        d.run("item my_view_pager 1"); // asks the health cloud: certified, so the pages are made again, from page 0
        assertTrue(d.waitUntil(() -> "1".equals(PreferenceUtil.getInstance().getString("WDSTATUS", "")), 10000));
        d.run("item my_view_pager 1");
        assertTrue(d.waitUntil(() -> d.has("inspectionList#0/tv_hospital") && d.has("medicationList#0/ll_drug#0"), 10000));

        assertEquals("王秀英", Home.text(d, "tv_info_name"));
        assertEquals(Period.between(LocalDate.of(1938, 5, 12), LocalDate.now()).getYears() + "岁", Home.text(d, "tv_info_age"));
        assertEquals("BMI>23", Home.text(d, "tv_info_bmi"));

        assertEquals("市第一人民医院", Home.text(d, "inspectionList#0/tv_hospital"));
        assertEquals("2024-03-12", Home.text(d, "inspectionList#0/tv_date"));
        assertEquals("科室：检验科", Home.text(d, "inspectionList#0/tv_departments"));
        d.run("tap inspectionList#0/btn_more");
        assertTrue(d.waitUntil(() -> d.has("inspectionList#0/resultList#2"), 10000));
        assertEquals("空腹血糖", Home.text(d, "inspectionList#0/resultList#0/tv_name"));
        assertEquals("6.8 mmol/L", Home.text(d, "inspectionList#0/resultList#0/tv_result"));
        assertEquals("3.9-6.1", Home.text(d, "inspectionList#0/resultList#0/tv_range"));

        assertEquals("科室：内分泌科", Home.text(d, "visitingList#0/tv_departments"));
        assertEquals("2024-03-12", Home.text(d, "visitingList#0/tv_date"));
        assertEquals("二甲双胍缓释片 0.5g×30片", Home.text(d, "medicationList#0/ll_drug#0"));
    }
}
